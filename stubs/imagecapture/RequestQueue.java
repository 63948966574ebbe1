// Stand-in for CameraX image capture's RequestQueue (library role of CaptureNode); no job of the app runs through it.
package imagecapture;

import java.util.ArrayDeque;

public class RequestQueue {
    public final ArrayDeque pending = new ArrayDeque();
    public void issueNext() {
    }
    public void issueNextRequest() {
    }
}
