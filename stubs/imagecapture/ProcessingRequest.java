// Stand-in for CameraX image capture's ProcessingRequest (library role of SessionHolder); no job of the app runs through it.
package imagecapture;

import java.util.List;

public class ProcessingRequest {
    public int requestId;
    public String tagBundleKey;
    public List stageIds;
}
