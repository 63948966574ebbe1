/*
 * Completes the review task callback with null as soon as any result arrives, ignoring the code
 * and the data. Delivery runs on the given handler's thread.
 */
package app.review;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import tasks.ReviewTaskCallback;

public final class ReviewResultReceiver extends ResultReceiver {
    public final ReviewTaskCallback callback;

    public ReviewResultReceiver(Handler handler, ReviewTaskCallback callback) {
        super(handler);
        this.callback = callback;
    }

    @Override
    public final void onReceiveResult(int result, Bundle resultData) {
        // Any result completes the pending callback.
        this.callback.complete(null);
    }
}
