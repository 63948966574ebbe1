/*
 * Holds three loosely typed slots whose contents depend on the constructor used: a stored entry
 * alone, a looper-bound listener with its key, a current-location listener run on a direct
 * executor, or an analytics sink with a handler list and a logger. BreadcrumbHandlerRegistrar
 * reads the last form, casting callbacks to a list and connector to the event sink.
 */
package crashlytics.breadcrumbs;

import analytics.AnalyticsEventSink;

import callbacks.DeferredHandler;

import deferred.DeferredProvider;

import graphics.DrawOpsScene;

import keys.ListenerKey;

import listeners.RegisteredListener;

import location.CurrentLocationListener;
import location.DirectExecutor;

import logging.DebugLogger;

import preconditions.Checks;

import store.StoredEntry;

import android.os.Looper;

import java.util.ArrayList;

public final class AnalyticsListenerHolder {
    public final Object callbacks;
    /**
     * Volatile, so values written here are visible to other threads that read the holder without
     * locking.
     */
    public volatile Object connector;
    public volatile Object holder;

    public AnalyticsListenerHolder(StoredEntry connector) {
        this.callbacks = connector;
    }

    public AnalyticsListenerHolder(Looper looper, RegisteredListener listener, String str) {
        this.callbacks = new DrawOpsScene(looper);
        Checks.checkNotNull("Listener must not be null", listener);
        this.connector = listener;
        Checks.checkNotEmpty(str);
        this.holder = new ListenerKey(str, listener);
    }

    public AnalyticsListenerHolder(CurrentLocationListener connector) {
        DirectExecutor instance = DirectExecutor.INSTANCE;
        this.callbacks = instance;
        this.connector = connector;
        Checks.checkNotEmpty("GetCurrentLocation");
        this.holder = new ListenerKey("GetCurrentLocation", connector);
    }

    public AnalyticsListenerHolder(DeferredProvider recorder) {
        // All three fields are set before whenAvailable, so the handler finds them ready even if
        // the provider calls it at once.
        DebugLogger queue = new DebugLogger(5);
        AnalyticsEventSink newConnector = new AnalyticsEventSink();
        this.holder = queue;
        this.callbacks = new ArrayList();
        this.connector = newConnector;
        recorder.whenAvailable(new DeferredHandler(this, 11));
    }
}
