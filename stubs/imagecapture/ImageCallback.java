// Stand-in for CameraX image capture's ImageCallback (library role of CaptureNode); no job of the app runs through it.
package imagecapture;

import java.util.function.Consumer;

public class ImageCallback {
    public Consumer sink;
}
