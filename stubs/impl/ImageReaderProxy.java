// Stand-in for CameraX's ImageReaderProxy (library role of SessionHolder); no job of the app runs through it.
package impl;

import android.view.Surface;
import camerax.ImageProxy;
import java.util.concurrent.Executor;

public interface ImageReaderProxy {
    ImageProxy acquireLatestImage();
    ImageProxy acquireNextImage();
    int getImageFormat();
    void close();
    void clearOnImageAvailableListener();
    int getHeight();
    int getWidth();
    Surface getSurface();
    int getMaxImages();
    void setOnImageAvailableListener(ImageAvailableListener listener, Executor executor);
}
