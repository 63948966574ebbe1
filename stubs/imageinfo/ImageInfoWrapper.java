// Stand-in for CameraX's ImageInfoWrapper (library role of SessionHolder); no job of the app runs through it.
package imageinfo;

import metadata.CaptureResultInfo;

public class ImageInfoWrapper {
    public ImageInfoWrapper(CaptureResultInfo info) {
    }
}
