// Stand-in for CameraX's ImageReaderProxy (library role of CaptureNode); no job of the app runs through it.
package core;

public class ImageReader {
    public int maxImages() { return 0; }
}
