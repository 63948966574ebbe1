// Stand-in for CameraX's ImageInfo (library role of SessionHolder); no job of the app runs through it.
package camerax;

public interface ImageInfo {
    long getTimestamp();
}
