// Stand-in for Google Play services tasks's CancelHandle (library role of CaptureNode); no job of the app runs through it.
package cancel;

public class CancelHandle {
    public Object source;
}
