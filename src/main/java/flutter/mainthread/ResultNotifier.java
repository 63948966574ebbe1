/*
 * Runnable that replies to a method-channel result: kind 0 reports not implemented, and any other
 * kind reports success with Boolean.TRUE.
 */
package flutter.mainthread;

import io.flutter.plugin.common.MethodChannel;

public final class ResultNotifier implements Runnable {
    public final int kind;
    public final MethodChannel.Result result;

    public ResultNotifier(int kind, MethodChannel.Result result) {
        this.kind = kind;
        this.result = result;
    }

    @Override
    public final void run() {
        if (this.kind != 0) {
            this.result.success(Boolean.TRUE);
        } else {
            this.result.notImplemented();
        }
    }
}
