// Stand-in for CameraX core's ReaderProxy (library role of CaptureNode); no job of the app runs through it.
package core;

public class ReaderProxy {
    public final Object lock = new Object();
    public ImageReader reader;
    public int acquired;
}
