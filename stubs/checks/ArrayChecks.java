// Stand-in for CameraX executors's ArrayChecks (library role of ServiceDispatcher); no job of the app runs through it.
package checks;

import java.util.concurrent.Executor;

public class ArrayChecks {
    public static Executor executor() { return null; }
}
