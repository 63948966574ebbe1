// Stand-in for CameraX image capture's RequestTracker (library role of CaptureNode); no job of the app runs through it.
package imagecapture;

public class RequestTracker {
    public boolean aborted;
    public boolean started;
    public Completer completer;
    public RetryableRequest retry;
    public RequestQueue manager;
    public void markStarted() {
    }
    public void markFailed() {
    }
}
