// Stand-in for CameraX image capture's CaptureSpec (library role of CaptureNode); no job of the app runs through it.
package imagecapture;

import java.util.List;

public class CaptureSpec {
    public List formats;
}
