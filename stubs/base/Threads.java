// Stand-in for CameraX camera2 interop's Threads (library role of SessionHolder); no job of the app runs through it.
package base;

import android.os.Handler;
import kotlin.Lazy;

public class Threads {
    public Lazy backgroundExecutor;
    public Handler backgroundHandler() { return null; }
}
