// Stand-in for CameraX image capture's RetryableRequest (library role of CaptureNode); no job of the app runs through it.
package imagecapture;

import java.util.concurrent.Executor;

public class RetryableRequest {
    public int retriesLeft;
    public Executor executor;
}
