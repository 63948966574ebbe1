package app.photo;

import app.camera.PendingSession;

import java.util.concurrent.TimeUnit;

public final class ExecutorTask implements Runnable {
    public final UsbCameraBridge executor;
    public final PendingSession job;
    public final int mode;

    public ExecutorTask(UsbCameraBridge usbCameraBridge, PendingSession pendingSession, int i) {
        this.mode = i;
        this.executor = usbCameraBridge;
        this.job = pendingSession;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Mode 0 releases the connection at once. Any other mode first waits up to 15000 ms for
        // controlExecutor to terminate. The connection is released even if that wait is
        // interrupted or times out.
        switch (this.mode) {
            case 0:
                this.executor.releaseConnection(this.job);
                break;
            default:
                UsbCameraBridge usbCameraBridge = this.executor;
                try {
                    usbCameraBridge.controlExecutor.awaitTermination(15000L, TimeUnit.MILLISECONDS);
                } catch (InterruptedException unused) {
                }
                usbCameraBridge.releaseConnection(this.job);
                break;
        }
    }
}
