package app.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/** Calls that take another form from some API level on. */
public final class ApiCompat {
    /** API 33 and up: registers a receiver that only the system and this app can reach. */
    public static void registerReceiverCompat(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }
}
