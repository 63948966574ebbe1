// Stand-in for androidx.work's Worker (library role of SessionHolder); no job of the app runs through it.
package workers;

import java.util.concurrent.ExecutorService;

public class Worker {
    public ExecutorService executor;
}
