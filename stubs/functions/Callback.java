// Stand-in for Kotlin function types's Callback (library role of CaptureNode); no job of the app runs through it.
package functions;

public interface Callback {
    void invoke(Object value);
}
