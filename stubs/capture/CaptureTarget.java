// Stand-in for the camera library's capture target (a library role of TaskDispatcher kind 1); no job of the app runs through it.
package capture;

import java.util.concurrent.Executor;

public interface CaptureTarget {
    void submit(CaptureRequestData request, Executor executor, CaptureListener listener);
}
