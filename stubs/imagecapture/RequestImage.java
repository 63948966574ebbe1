// Stand-in for CameraX image capture's RequestImage (library role of CaptureNode); no job of the app runs through it.
package imagecapture;

import core.CapturedImage;

public class RequestImage {
    public RequestImage(PendingRequest request, CapturedImage image) {
    }
}
