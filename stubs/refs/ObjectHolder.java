// Stand-in for kotlin.jvm.internal.Ref's ObjectHolder (library role of CaptureNode); no job of the app runs through it.
package refs;

public class ObjectHolder {
    public Object value;
}
