// Stand-in for Kotlin function types's Action (library role of CaptureNode); no job of the app runs through it.
package functions;

public interface Action {
    void invoke();
}
