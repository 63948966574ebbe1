// Stand-in for CameraX image capture's CaptureError (library role of SessionHolder and CaptureNode); no job of the app runs through it.
package imagecapture;

import camerax.ImageCaptureException;
import core.CaptureFailure;

public class CaptureError {
    public int requestId;
    public CaptureFailure failure;
    public CaptureError(int requestId, ImageCaptureException exception) {
    }
}
