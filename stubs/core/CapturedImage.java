// Stand-in for CameraX core's CapturedImage (library role of CaptureNode); no job of the app runs through it.
package core;

public class CapturedImage {
    public ImageInfo getInfo() { return null; }
    public int getFormat() { return 0; }
    public void close() {
    }
}
