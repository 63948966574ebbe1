/*
 * Deferred release of a USB session's connection. Mode 0 releases at once; any other mode first
 * waits for the control executor.
 */
package app.photo;

import app.camera.PendingSession;

import java.util.concurrent.TimeUnit;

public final class ExecutorTask implements Runnable {
    public final UsbCameraBridge bridge;
    public final PendingSession session;
    public final int mode;

    public ExecutorTask(UsbCameraBridge bridge, PendingSession session, int mode) {
        this.mode = mode;
        this.bridge = bridge;
        this.session = session;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                bridge.releaseConnection(session);
                break;
            default:
                try {
                    // awaitTermination returns once the executor has shut down and finished its
                    // tasks, or after 15 s; release follows either way, and an interrupt is
                    // ignored.
                    bridge.controlExecutor.awaitTermination(15000L, TimeUnit.MILLISECONDS);
                } catch (InterruptedException ignored) {
                }
                bridge.releaseConnection(session);
                break;
        }
    }
}
