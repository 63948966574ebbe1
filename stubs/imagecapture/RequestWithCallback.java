// Stand-in for CameraX image capture's RequestWithCallback (library role of SessionHolder); no job of the app runs through it.
package imagecapture;

public class RequestWithCallback {
    public boolean isAborted;
}
