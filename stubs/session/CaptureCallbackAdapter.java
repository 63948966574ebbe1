// Stand-in for the camera library's capture callback adapter (a library role of TaskDispatcher kinds 13-14); no job of the app runs through it.
package session;

import android.hardware.camera2.CameraCaptureSession;
import camera.SessionCaptureCallback;

public class CaptureCallbackAdapter implements SessionCaptureCallback {
    public CameraCaptureSession.CaptureCallback callback;
}
