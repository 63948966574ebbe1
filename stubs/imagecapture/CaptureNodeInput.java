// Stand-in for CameraX image capture's CaptureNodeInput (library role of SessionHolder); no job of the app runs through it.
package imagecapture;

import java.util.function.Consumer;

public class CaptureNodeInput {
    public Consumer errorEdge;
}
