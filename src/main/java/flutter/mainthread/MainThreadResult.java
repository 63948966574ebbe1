package flutter.mainthread;

import runners.SwitchRunnable;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.MethodChannel;

import java.util.Objects;

/**
 * Wraps a result so that every reply runs on the main looper, which Flutter requires. Callers may
 * then answer from any thread.
 */
public final class MainThreadResult implements MethodChannel.Result {
    public final MethodChannel.Result delegate;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MainThreadResult(MethodChannel.Result delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void error(String str, String str2, Object obj) {
        TaskDispatcher dispatcher = new TaskDispatcher(this, str, str2, obj, 0);
        this.mainHandler.post(dispatcher);
    }

    @Override
    public final void notImplemented() {
        // Fails on the calling thread if there is no delegate, not later inside the posted task.
        Objects.requireNonNull(this.delegate);
        ResultNotifier notifier = new ResultNotifier(0, this.delegate);
        this.mainHandler.post(notifier);
    }

    @Override
    public final void success(Object result) {
        // Success goes through SwitchRunnable with kind 6, posted like the other replies.
        SwitchRunnable task = new SwitchRunnable(this, result, 6);
        this.mainHandler.post(task);
    }
}
