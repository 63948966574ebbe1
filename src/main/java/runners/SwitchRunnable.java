/*
 * Completes a MainThreadResult's wrapped call once posted: kind 6 passes value unchanged to the
 * delegate's success, and any other kind is a no-op.
 */
package runners;

import flutter.mainthread.MainThreadResult;

/**
 * A runnable whose kind picks its action. Kind 6 answers a MainThreadResult's delegate with
 * success, on the thread it is posted to.
 */
public final class SwitchRunnable implements Runnable {
    public final Object target;
    public final Object value;
    public final int kind;

    public SwitchRunnable(Object target, Object value, int kind) {
        this.target = target;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // For kind 6, target must be a MainThreadResult, or the cast throws.
        if (this.kind == 6) {
            ((MainThreadResult) this.target).delegate.success(this.value);
        }
    }
}
