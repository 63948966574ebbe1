// Stand-in for CameraX's Runner (library role of CaptureNode); no job of the app runs through it.
package dispatch;

import core.CaptureFailure;
import imagecapture.RetryableRequest;

public class Runner implements Runnable {
    public Runner(RetryableRequest request, CaptureFailure failure, int kind) {
    }
    @Override
    public void run() {
    }
}
