// Stand-in for CameraX preview's PreviewSurfaceRequest (library role of ServiceDispatcher); no job of the app runs through it.
package preview;

import android.util.Size;
import android.view.Surface;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

public class PreviewSurfaceRequest {
    public Size resolution;
    /**
     * Never calls onDone here, unlike CameraX's provideSurface.
     */
    public void attachSurface(Surface surface, Executor executor, Consumer onDone) {
    }
}
