// Stand-in for CameraX executors's ArrayChecks (library role of CaptureNode); no job of the app runs through it.
package executor;

import java.util.concurrent.Executor;

public class ArrayChecks {
    /**
     * Null here; CameraX's main-thread executor is never null.
     */
    public static Executor mainExecutor() { return null; }
}
