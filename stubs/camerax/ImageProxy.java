// Stand-in for CameraX's ImageProxy (library role of SessionHolder); no job of the app runs through it.
package camerax;

public class ImageProxy {
    public int getWidth() { return 0; }
    public int getHeight() { return 0; }
    public ImageInfo getImageInfo() { return null; }
}
