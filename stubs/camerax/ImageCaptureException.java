// Stand-in for CameraX's ImageCaptureException (library role of SessionHolder); no job of the app runs through it.
package camerax;

public class ImageCaptureException extends Exception {
    public ImageCaptureException(int error, String message, Throwable cause) {
    }
}
