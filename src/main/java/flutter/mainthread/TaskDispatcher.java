/*
 * Runs one of many unrelated actions chosen by kind, reading its receiver from target and up to
 * three arguments from the Object slots, cast to the types that branch expects. Callers build it
 * with the constructor matching their kind and post it to a handler or executor, as
 * MainThreadResult does for kind 0. Branches cover Flutter result replies, USB endpoint setup and
 * reset, Crashlytics session metadata, WorkManager rescheduling, WebView and camera callbacks, and
 * transport event scheduling. A slot holding the wrong type fails with ClassCastException only
 * when run, not when built.
 */
package flutter.mainthread;

import kotlin.Pair;

import app.photo.CallbackTask;
import app.photo.UsbCameraBridge;

import backends.TransportBackend;

import camera.SessionCaptureCallback;

import capture.CaptureListener;
import capture.CaptureRequestData;
import capture.CaptureTarget;

import kotlin.collections.MapsKt;

import completion.ScheduleCallback;

import decoration.DecoratingBackend;

import dispatch.EventScheduler;

import kotlin.collections.CollectionsKt;

import metadata.MetaDataStore;

import persistence.EventStore;

import kotlin.jvm.internal.Ref;

import results.ResultWrapper;

import runnables.LightMeterMethodHandler;

import session.CaptureCallbackAdapter;

import tasks.TaskCompletionHolder;

import transport.TransportContext;
import transport.TransportEvent;

import userdata.UserMetadata;

import util.Closer;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.net.http.SslError;
import android.os.Message;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.work.Configuration;
import androidx.work.impl.Scheduler;
import androidx.work.impl.Schedulers;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.model.WorkGenerationalId;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin;
import io.flutter.plugins.firebase.core.GeneratedAndroidFirebaseCore;
import io.flutter.plugins.webviewflutter.WebViewClientProxyApi;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicMarkableReference;

// Runnable multiuso: il campo kind sceglie l'azione eseguita.
public final class TaskDispatcher implements Runnable {
    public final Object firstArg;
    /**
     * Selects the switch branch; values 0 to 14 have their own case, and any other value, negative
     * included, takes the transport-scheduling default.
     */
    public final int kind;
    public final Object secondArg;
    public final Object target;
    public final Object thirdArg;

    /**
     * Fixes kind 4; result goes in thirdArg, code in firstArg and message in secondArg, the slots
     * case 4 reads back.
     */
    public TaskDispatcher(UsbCameraBridge bridge, MethodChannel.Result result, String code, String message) {
        this.kind = 4;
        this.target = bridge;
        this.thirdArg = result;
        this.firstArg = code;
        this.secondArg = message;
    }

    /**
     * General form; arguments land in slots by name, so MainThreadResult passes (this, code,
     * message, details, 0) for case 0.
     */
    public TaskDispatcher(Object target, Object firstArg, Object secondArg, Object thirdArg, int kind) {
        this.kind = kind;
        this.target = target;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
    }

    /**
     * Fixes kind 8; options and appName are stored swapped relative to parameter order, and case 8
     * relies on that.
     */
    public TaskDispatcher(FlutterFirebaseCorePlugin plugin, GeneratedAndroidFirebaseCore.CoreFirebaseOptions options, String appName, TaskCompletionHolder taskCompletionSource) {
        this.kind = 8;
        this.target = plugin;
        this.secondArg = options;
        this.firstArg = appName;
        this.thirdArg = taskCompletionSource;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // Reached from MainThreadResult.error, so the delegate's error runs on the main
            // thread.
            case 0:
                MainThreadResult mainThreadResult = (MainThreadResult) this.target;
                String errorCode = (String) this.firstArg;
                String errorMessage = (String) this.secondArg;
                Object errorDetails = this.thirdArg;
                mainThreadResult.delegate.error(errorCode, errorMessage, errorDetails);
                return;
            // Passes the request, executor and listener to the target's submit, in that order.
            case 1:
                ((CaptureTarget) this.target).submit((CaptureRequestData) this.firstArg, (Executor) this.secondArg, (CaptureListener) this.thirdArg);
                return;
            // Same error delivery as case 0, but through the wrapper's result field.
            case 2:
                ResultWrapper resultWrapper = (ResultWrapper) this.target;
                String wrapperCode = (String) this.firstArg;
                String wrapperMessage = (String) this.secondArg;
                Object wrapperDetails = this.thirdArg;
                resultWrapper.result.error(wrapperCode, wrapperMessage, wrapperDetails);
                return;
            // Writes per-session Crashlytics metadata in three independent steps, user ID, custom
            // keys, then rollouts, each skipped when its input is absent or empty.
            case 3:
                UserMetadata rollouts = (UserMetadata) this.target;
                String sessionId = (String) this.firstArg;
                Map map = (Map) this.secondArg;
                List list = (List) this.thirdArg;
                MetaDataStore state = (MetaDataStore) rollouts.metaDataStore;
                AtomicMarkableReference markableRef = (AtomicMarkableReference) rollouts.userIdRef;
                // A null reference means no user ID is set, so writeUserData is not called.
                if (((String) markableRef.getReference()) != null) {
                    state.writeUserData(sessionId, (String) markableRef.getReference());
                }
                // An empty key map means writeKeyData is not called for this session.
                if (!map.isEmpty()) {
                    state.writeKeyData(sessionId, map, false);
                }
                if (!list.isEmpty()) {
                    // The file store resolves the rollouts file from the session ID and the name
                    // rollouts-state.
                    File rolloutsStateFile = state.fileStore.getSessionFile(sessionId, "rollouts-state");
                    if (list.isEmpty()) {
                        MetaDataStore.deleteFileWithReason(rolloutsStateFile, "Rollout state is empty for session: " + sessionId);
                        return;
                    }
                    BufferedWriter bufferedWriter = null;
                    // Serialization and writing share one try, so a failure in either logs a
                    // warning and deletes the file rather than leaving a partial one.
                    try {
                        String serialized = MetaDataStore.serializeRollouts(list);
                        bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(rolloutsStateFile), MetaDataStore.CHARSET));
                        bufferedWriter.write(serialized);
                        bufferedWriter.flush();
                    } catch (Exception e) {
                        Log.w("FirebaseCrashlytics", "Error serializing rollouts state.", e);
                        MetaDataStore.deleteFile(rolloutsStateFile);
                    } finally {
                        // Runs on success and on failure; bufferedWriter is still null when the
                        // stream could not be opened.
                        Closer.closeOrLog(bufferedWriter, "Failed to close rollouts state file.");
                    }
                }
                return;
            // bridge.getClass() throws NullPointerException on a null bridge before the error
            // reaches Flutter; details are always null here.
            case 4:
                UsbCameraBridge bridge = (UsbCameraBridge) this.target;
                MethodChannel.Result result = (MethodChannel.Result) this.thirdArg;
                String code = (String) this.firstArg;
                String msg = (String) this.secondArg;
                bridge.getClass();
                result.error(code, msg, null);
                return;
            // Replies with endpoint details: the in and out endpoints must be set because they are
            // dereferenced directly, while a missing interrupt endpoint is reported as -1.
            case 5:
                MethodChannel.Result open = (MethodChannel.Result) this.target;
                Ref.ObjectRef inRef = (Ref.ObjectRef) this.firstArg;
                Ref.ObjectRef outRef = (Ref.ObjectRef) this.secondArg;
                Ref.ObjectRef intRef = (Ref.ObjectRef) this.thirdArg;

                Object inEndpointNumber = ((UsbEndpoint) inRef.element).getEndpointNumber();
                Pair pair1 = new Pair("inEndpoint", inEndpointNumber);

                Object outEndpointNumber = ((UsbEndpoint) outRef.element).getEndpointNumber();
                Pair pair2 = new Pair("outEndpoint", outEndpointNumber);

                // Example: in endpoint 1, out endpoint 2, no interrupt endpoint and an in max
                // packet size of 512 give {inEndpoint=1, outEndpoint=2, intEndpoint=-1,
                // maxPacketSize=512}.
                int intEndpoint = -1;
                UsbEndpoint inner = (UsbEndpoint) intRef.element;
                if (inner != null) {
                    intEndpoint = inner.getEndpointNumber();
                }
                Integer intEndpointObj = Integer.valueOf(intEndpoint);
                Pair pair3 = new Pair("intEndpoint", intEndpointObj);

                // The packet size comes from the in endpoint only.
                Object maxPacket = ((UsbEndpoint) inRef.element).getMaxPacketSize();
                Pair pair4 = new Pair("maxPacketSize", maxPacket);

                // Kotlin's mapOf keeps insertion order, so iteration follows the order built
                // above.
                Map<String, Object> endpointInfo = MapsKt.mapOf(new Pair[]{pair1, pair2, pair3, pair4});
                open.success(endpointInfo);
                return;
            // Resets the USB interface, clears halts on the bridge's bulk endpoints, then reports
            // both outcomes on the main handler; each transfer may block up to its 2000 ms
            // timeout.
            case 6:
                UsbDeviceConnection conn = (UsbDeviceConnection) this.target;
                UsbInterface intf = (UsbInterface) this.firstArg;
                UsbCameraBridge bridge2 = (UsbCameraBridge) this.secondArg;
                MethodChannel.Result res = (MethodChannel.Result) this.thirdArg;

                // Richiesta specifica di classe all'interfaccia (bmRequestType 0x21, bRequest 0x66)
                int reset = conn.controlTransfer(
                    33,
                    102,
                    0,
                    intf.getId(),
                    null,
                    0,
                    2000
                );

                // Counts endpoints whose clear succeeded, from 0 to 2; an IntRef lets CallbackTask
                // carry the count.
                Ref.IntRef cc = new Ref.IntRef();
                List<UsbEndpoint> endpoints = CollectionsKt.listOf(new UsbEndpoint[]{
                    bridge2.bulkInEndpoint,
                    bridge2.bulkOutEndpoint
                });

                // Missing bulk endpoints are skipped, so a bridge with only bulk-in set can clear
                // at most 1.
                for (UsbEndpoint ep : endpoints) {
                    if (ep == null) continue;
                    // CLEAR_FEATURE(ENDPOINT_HALT) standard sull'endpoint
                    if (conn.controlTransfer(
                            2,
                            1,
                            0,
                            ep.getAddress(),
                            null,
                            0,
                            2000
                        ) >= 0) {
                        // A non-negative controlTransfer return counts as success; a negative one
                        // means the transfer failed.
                        cc.element++;
                    }
                }

                Log.i("UsbCameraBridge", "resetDevice: reset=" + reset + " cleared=" + cc.element);
                // The reply is handed to the bridge's main handler rather than sent from this
                // thread.
                bridge2.mainHandler.post(new CallbackTask(reset, 1, res, cc));
                return;
            // Cancels the work ID in every scheduler before scheduling again from the database, so
            // the fresh pass is not undone by a later cancel.
            case 7:
                List<Scheduler> runActions = (List<Scheduler>) this.target;
                WorkGenerationalId workInput = (WorkGenerationalId) this.firstArg;
                Configuration constraints = (Configuration) this.secondArg;
                WorkDatabase workDatabase = (WorkDatabase) this.thirdArg;

                for (Scheduler scheduler : runActions) {
                    // Only the spec ID is used; the generation in WorkGenerationalId plays no part
                    // here.
                    scheduler.cancel(workInput.getWorkSpecId());
                }
                Schedulers.schedule(constraints, workDatabase, runActions);
                return;
            case 8:
                // this.secondArg = options, this.firstArg = appName, this.thirdArg = task
                FlutterFirebaseCorePlugin.k((FlutterFirebaseCorePlugin) this.target, (GeneratedAndroidFirebaseCore.CoreFirebaseOptions) this.secondArg, (String) this.firstArg, (TaskCompletionHolder) this.thirdArg);
                return;
            // Cases 9 to 12 only cast the stored values and pass them, in slot order, to static
            // helpers of the WebView client implementation.
            case 9:
                WebViewClientProxyApi.WebViewClientImpl.b((WebViewClientProxyApi.WebViewClientImpl) this.target, (WebView) this.firstArg, (Message) this.secondArg, (Message) this.thirdArg);
                return;
            case 10:
                WebViewClientProxyApi.WebViewClientImpl.n((WebViewClientProxyApi.WebViewClientImpl) this.target, (WebView) this.firstArg, (SslErrorHandler) this.secondArg, (SslError) this.thirdArg);
                return;
            case 11:
                WebViewClientProxyApi.WebViewClientImpl.i((WebViewClientProxyApi.WebViewClientImpl) this.target, (WebView) this.firstArg, (WebResourceRequest) this.secondArg, (WebResourceError) this.thirdArg);
                return;
            case 12:
                WebViewClientProxyApi.WebViewClientImpl.k((WebViewClientProxyApi.WebViewClientImpl) this.target, (WebView) this.firstArg, (WebResourceRequest) this.secondArg, (WebResourceResponse) this.thirdArg);
                return;
            // target must be a CaptureCallbackAdapter at run time; the session, request and result
            // go to its wrapped callback.
            case 13:
                ((CaptureCallbackAdapter) ((SessionCaptureCallback) this.target)).callback.onCaptureCompleted((CameraCaptureSession) this.firstArg, (CaptureRequest) this.secondArg, (TotalCaptureResult) this.thirdArg);
                return;
            // As case 13, but forwarding a capture failure.
            case 14:
                ((CaptureCallbackAdapter) ((SessionCaptureCallback) this.target)).callback.onCaptureFailed((CameraCaptureSession) this.firstArg, (CaptureRequest) this.secondArg, (CaptureFailure) this.thirdArg);
                return;
            // Any kind outside 0 to 14 lands here: look up the backend named by the transport
            // context, decorate and persist the event, and report the outcome through the callback
            // instead of throwing.
            default:
                EventScheduler logger = (EventScheduler) this.target;
                TransportContext transportContext = (TransportContext) this.firstArg;
                String transportName = transportContext.backendName;
                ScheduleCallback callback = (ScheduleCallback) this.secondArg;
                TransportEvent event = (TransportEvent) this.thirdArg;

                // Throws NullPointerException at once on a null scheduler; this happens before the
                // try, so that case is not reported to the callback.
                logger.getClass();
                try {
                    TransportBackend transport = logger.backendRegistry.get(transportName);
                    // An unregistered backend name is reported to the callback as
                    // IllegalArgumentException, and nothing is stored.
                    if (transport == null) {
                        String errRegistered = "Transport backend '" + transportName + "' is not registered";
                        EventScheduler.LOGGER.warning(errRegistered);
                        IllegalArgumentException exception = new IllegalArgumentException(errRegistered);
                        callback.onScheduled(exception);
                    } else {
                        // Registered backends are cast to DecoratingBackend, so any other backend
                        // type fails here and is caught below.
                        TransportEvent transportEvent = ((DecoratingBackend) transport).decorate(event);
                        ((EventStore) logger.guard).runGuarded(new LightMeterMethodHandler(logger, transportContext, transportEvent, 8));
                        // null tells the callback the event was handed to the guarded store
                        // without error.
                        callback.onScheduled(null);
                    }
                } catch (Exception e4) {
                    // Any exception from lookup, decoration or storage is logged and passed to the
                    // callback.
                    EventScheduler.LOGGER.warning("Error scheduling event " + e4.getMessage());
                    callback.onScheduled(e4);
                }
                return;
        }
    }
}
