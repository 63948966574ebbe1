/*
 * Wraps a Flutter method-channel result so that each reply is posted to the main looper's handler
 * and reaches the delegate there, whatever thread answered.
 */
package flutter.mainthread;

import runners.SwitchRunnable;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.MethodChannel;

import java.util.Objects;

public final class MainThreadResult implements MethodChannel.Result {
    public final MethodChannel.Result delegate;
    /**
     * Bound to the main looper at construction; posted replies run in queue order on that thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MainThreadResult(MethodChannel.Result delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void error(String errorCode, String errorMessage, Object errorDetails) {
        this.mainHandler.post(new TaskDispatcher(this, errorCode, errorMessage, errorDetails, 0));
    }

    @Override
    public final void notImplemented() {
        // Checks the delegate now, so a null delegate fails on the caller's thread instead of
        // later on the main thread.
        Objects.requireNonNull(this.delegate);
        this.mainHandler.post(new ResultNotifier(0, this.delegate));
    }

    @Override
    public final void success(Object result) {
        this.mainHandler.post(new SwitchRunnable(this, result, 6));
    }
}
