/*
 * Posted from a worker to fail a pending Flutter call: kind 11 answers result with the error code
 * open_failed, and every other kind does nothing.
 */
package runner;

import io.flutter.plugin.common.MethodChannel;

/**
 * A reply posted to the main thread; kind picks it. Kind 11: the USB device could not be opened
 * or its interface claimed.
 */
public final class PostTask implements Runnable {
    public final Object target;
    public final Object result;
    public final int kind;

    public PostTask(Object target, Object result, int kind) {
        this.target = target;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // For kind 11, result must hold a MethodChannel.Result, or the cast throws
        // ClassCastException.
        if (this.kind == 11) {
            ((MethodChannel.Result) this.result).error("open_failed", "could not open or claim the USB device", null);
        }
    }
}
