// Stand-in for Guava/CameraX futures's FutureCallbacks (library role of CaptureNode); no job of the app runs through it.
package futures;

import java.util.concurrent.Executor;

public class FutureCallbacks {
    /**
     * Registers nothing, so the callback never runs, unlike Guava's Futures.addCallback.
     */
    public static void addCallback(Object future, FutureCallback callback, Executor executor) {
    }
}
