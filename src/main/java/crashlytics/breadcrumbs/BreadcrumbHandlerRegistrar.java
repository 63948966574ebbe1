/*
 * Adapts an AnalyticsListenerHolder built from a DeferredProvider to the analytics listener
 * interface: handlers go into its callbacks list and events go to its sink.
 */
package crashlytics.breadcrumbs;

import analytics.AnalyticsEventSink;

import callbacks.DeferredHandler;

import events.AnalyticsEventListener;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

public final class BreadcrumbHandlerRegistrar implements AnalyticsEventListener {
    public final AnalyticsListenerHolder state;

    public BreadcrumbHandlerRegistrar(AnalyticsListenerHolder holder) {
        this.state = holder;
    }

    public void registerBreadcrumbHandler(DeferredHandler handlerCreator) {
        AnalyticsListenerHolder analyticsHolder = this.state;
        // Locks the holder itself, so appends here do not race other code that synchronizes on the
        // same holder.
        synchronized (analyticsHolder) {
            ((ArrayList) analyticsHolder.callbacks).add(handlerCreator);
            if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
                Log.d("FirebaseCrashlytics", "Could not register handler for breadcrumbs events.", null);
            }
        }
    }

    /**
     * Throws ClassCastException unless connector holds an AnalyticsEventSink, which only the
     * DeferredProvider constructor sets up.
     */
    @Override
    public void onAnalyticsEvent(Bundle bundle) {
        ((AnalyticsEventSink) this.state.connector).onAnalyticsEvent(bundle);
    }
}
