// Stand-in for CameraX's ImageReaderWrapper (library role of SessionHolder); no job of the app runs through it.
package camerax;

import adapters.ListenerAdapter;
import android.view.Surface;
import java.util.concurrent.Executor;

public class ImageReaderWrapper {
    public ImageProxy acquireLatestImage() { return null; }
    public ImageProxy acquireNextImage() { return null; }
    public int getImageFormat() { return 0; }
    public void close() {
    }
    public void clearOnImageAvailableListener() {
    }
    public int getHeight() { return 0; }
    public int getWidth() { return 0; }
    public Surface getSurface() { return null; }
    public int getMaxImages() { return 0; }
    public void setOnImageAvailableListener(ListenerAdapter listener, Executor executor) {
    }
}
