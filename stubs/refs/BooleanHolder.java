// Stand-in for kotlin.jvm.internal.Ref's BooleanHolder (library role of CaptureNode); no job of the app runs through it.
package refs;

public class BooleanHolder {
    public boolean value;
}
