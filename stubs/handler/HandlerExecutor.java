// Stand-in for androidx.core HandlerExecutor's HandlerExecutor (library role of SessionHolder); no job of the app runs through it.
package handler;

import java.util.concurrent.Executor;

public class HandlerExecutor implements Executor {
    /**
     * Drops the command; androidx.core's HandlerExecutor posts it to its handler.
     */
    @Override
    public void execute(Runnable command) {
    }
}
