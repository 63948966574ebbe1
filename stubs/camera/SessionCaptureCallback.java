// Stand-in for the camera library's session capture callback (a library role of TaskDispatcher kinds 13-14); no job of the app runs through it.
package camera;

public interface SessionCaptureCallback {
}
