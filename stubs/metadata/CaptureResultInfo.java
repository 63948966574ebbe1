// Stand-in for CameraX's CaptureResultInfo (library role of SessionHolder); no job of the app runs through it.
package metadata;

import impl.TagBundle;

public class CaptureResultInfo {
    public CaptureResultInfo(Object result, TagBundle tags, long timestamp) {
    }
}
