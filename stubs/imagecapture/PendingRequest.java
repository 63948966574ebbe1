// Stand-in for CameraX image capture's PendingRequest (library role of CaptureNode); no job of the app runs through it.
package imagecapture;

import java.util.List;

public class PendingRequest {
    public int requestId;
    public String tagKey;
    public FormatOutputs outputs;
    public int progress;
    public RequestTracker tracker;
    public List stages;
    public Object future;
    public void reportProgress(int progress) {
    }
}
