/*
 * Adapter that implements many callback and accessor interfaces in one class, with the int kind
 * fixed at construction deciding which object target holds and so which methods are usable.
 * Constructors either take target directly or build it from their argument (a latch, an atomic
 * flag, a task, a quirk lookup, a settings file path, a holder). Each instance method casts target
 * to the type it needs, so calling a method that does not match the wrapper's kind throws
 * ClassCastException. The static helpers share no state with instances, except that bindTargetOnce
 * fills target for get to use later.
 */
package app.support;

import api.ClientCall;

import async.ListenableResult;

import binder.BaseProxy;

import box.ValueBox;

import camera.QuirkSet;

import check.Checks;

import concurrent.ResultAttacher;
import concurrent.ResultCompleter;

import config.ReportConfig;

import core.Owner;
import core.Subject;

import coroutine.TaskContinuation;

import files.DrawOpsScene;

import function.Mapping;

import futures.AsyncTransform;
import futures.ChainedFuture;
import futures.FutureUtils;
import futures.ListCombiningFuture;
import futures.ResultCallback;

import handlers.TaggedHandler;

import holder.Holder;

import inject.ValueProvider;

import json.JsonEncoderConfig;
import json.JsonEncoderSession;

import parse.SettingsContext;

import paths.AppDirs;

import quirks.DeviceQuirkRegistry;

import request.RequestData;

import service.ParcelHelper;
import service.ServiceClient;
import service.ServiceProxy;
import service.TaskCallbackStub;

import settings.Settings;
import settings.SettingsTransform;

import storage.FileLayout;

import tasks.BasicTask;
import tasks.CancelListener;
import tasks.CompletionListener;
import tasks.DoneCallback;
import tasks.FailureListener;
import tasks.PendingTask;
import tasks.ReviewTaskCallback;
import tasks.SuccessListener;
import tasks.TaskExecutorHolder;

import util.IoUtils;

import value.ValueSource;

import widget.WidgetMath;

import wrappers.SubjectHolder;

import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.util.Log;

import androidx.camera.core.internal.compat.quirk.IncorrectJpegMetadataQuirk;
import androidx.camera.core.internal.compat.quirk.LargeJpegImageQuirk;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared adapter for many callback interfaces; {@code kind} selects which behaviour
 * applies and {@code target} holds the object it works on.
 */
public final class TaggedWrapper implements CompletionListener, ValueProvider, ResultAttacher, AsyncTransform, ResultCallback, ClientCall, DrawOpsScene, SuccessListener, FailureListener, CancelListener, ValueSource {
    /**
     * Fixed after construction; onSuccess and setFutureResult switch on it at call time, while the
     * other methods rely on the caller having built the matching kind.
     */
    public final int kind;
    /**
     * Public and mutable; bindTargetOnce assigns it later for wrappers created with a null target.
     */
    public Object target;

    /**
     * Stores kind only; flag is ignored and target stays null, which is the state bindTargetOnce
     * requires.
     */
    public TaggedWrapper(int kind, boolean flag) {
        this.kind = kind;
    }

    /**
     * Kind 20 holds whatever quirks.find returns for IncorrectJpegMetadataQuirk.
     */
    public TaggedWrapper(QuirkSet quirks) {
        kind = 20;
        target = (IncorrectJpegMetadataQuirk) quirks.find(IncorrectJpegMetadataQuirk.class);
    }

    public TaggedWrapper(Owner owner) {
        kind = 12;
        target = new Holder(owner);
    }

    public TaggedWrapper(AppDirs dirs) {
        kind = 10;
        this.target = new File((File) dirs.filesDir, "com.crashlytics.settings.json");
    }

    /**
     * The wrapper argument is not stored; onSuccess for kind 23 calls listener.onDone.
     * registerListener builds these.
     */
    public TaggedWrapper(TaggedWrapper wrapper, DoneCallback listener) {
        kind = 23;
        target = listener;
    }

    public TaggedWrapper(boolean initial) {
        kind = 3;
        target = new AtomicBoolean(initial);
    }

    public TaggedWrapper(Subject subject) {
        kind = 13;
        target = new SubjectHolder(subject);
    }

    /**
     * Kind 19 looks up the large-JPEG quirk in the device registry, 22 nests a kind-25 wrapper, 24
     * creates a one-count latch released by release, failWithError or onSuccess, and 25 creates a
     * fresh BasicTask; any other kind gets a handler for the main looper.
     */
    public TaggedWrapper(int kind) {
        this.kind = kind;
        switch (kind) {
            case 19:
                target = (LargeJpegImageQuirk) DeviceQuirkRegistry.quirks.find(LargeJpegImageQuirk.class);
                return;
            case 22:
                target = new TaggedWrapper(25);
                return;
            case 24:
                target = new CountDownLatch(1);
                return;
            case 25:
                target = new BasicTask();
                return;
            default:
                target = WidgetMath.handlerFor(Looper.getMainLooper());
                return;
        }
    }

    /**
     * Used for kinds without a dedicated constructor, such as 5 and 7.
     */
    public TaggedWrapper(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Adds one label per transport present in a fixed order, so transports 0 and 4 give [vpn,
     * mobile]. A null argument or one without capability 12 gives [none].
     */
    public static ArrayList getTransportNames(NetworkCapabilities networkCapabilities) {
        ArrayList arrayList = new ArrayList();
        if (networkCapabilities != null && networkCapabilities.hasCapability(12)) {
            if (networkCapabilities.hasTransport(1) || networkCapabilities.hasTransport(5)) {
                arrayList.add("wifi");
            }
            if (networkCapabilities.hasTransport(3)) {
                arrayList.add("ethernet");
            }
            if (networkCapabilities.hasTransport(4)) {
                arrayList.add("vpn");
            }
            if (networkCapabilities.hasTransport(0)) {
                arrayList.add("mobile");
            }
            if (networkCapabilities.hasTransport(2)) {
                arrayList.add("bluetooth");
            }
            // Transport 10 is checked only from SDK 35 on, so older devices never report
            // satellite.
            if (Build.VERSION.SDK_INT >= 35 && networkCapabilities.hasTransport(10)) {
                arrayList.add("satellite");
            }
            // When no listed transport matched, the result is [other].
            if (arrayList.isEmpty() && networkCapabilities.hasCapability(12)) {
                arrayList.add("other");
            }
            if (arrayList.isEmpty()) {
                arrayList.add("none");
            }
            return arrayList;
        }
        arrayList.add("none");
        return arrayList;
    }

    /**
     * Rejects a second binding with IllegalStateException, so the provider that get delegates to
     * cannot be replaced once set.
     */
    public static void bindTargetOnce(TaggedWrapper taggedWrapper, ValueProvider provider) {
        if ((ValueProvider) taggedWrapper.target != null) {
            throw new IllegalStateException();
        }
        taggedWrapper.target = provider;
    }

    @Override
    public final File getFilesDir() {
        return ((FileLayout) this.target).filesDir;
    }

    /**
     * Writes the request, then a callback stub wrapping the review callback, then a null string,
     * and sends the parcel with transaction code 63; the parcel order must match what the
     * receiving side reads.
     */
    @Override
    public final void accept(Object first, Object second) {
        ReviewTaskCallback reviewTaskCallback = (ReviewTaskCallback) second;
        com.google.android.gms.common.internal.a_2 client = (ServiceClient) first;
        RequestData request = (RequestData) this.target;
        BaseProxy proxy = (ServiceProxy) client.j();
        TaskCallbackStub stub = new TaskCallbackStub(0, reviewTaskCallback);
        Parcel parcel = proxy.obtainData();
        ParcelHelper.writeParcelable(parcel, request);
        parcel.writeStrongBinder(stub);
        parcel.writeString(null);
        proxy.transact(63, parcel);
    }

    /**
     * map runs synchronously and its result is wrapped in an already completed future; an
     * exception from map reaches the caller instead of failing the future.
     */
    @Override
    public final ListenableResult apply(Object input) {
        return FutureUtils.immediate(((Mapping) this.target).map(input));
    }

    @Override
    public final void release() {
        ((CountDownLatch) this.target).countDown();
    }

    @Override
    public final Object getValue() {
        return ((ValueBox) this.target).value;
    }

    @Override
    public final File getSettingsFile() {
        return ((FileLayout) this.target).settingsFile;
    }

    @Override
    public final File getCrashDir() {
        return ((FileLayout) this.target).crashDir;
    }

    /**
     * Returns null when the layout has no holder.
     */
    @Override
    public final ReportConfig getConfig() {
        Holder holder = ((FileLayout) this.target).holder;
        if (holder != null) {
            return (ReportConfig) holder.secondary;
        }
        return null;
    }

    /**
     * Kind 5 attaches completer to a ChainedFuture and any other kind to a ListCombiningFuture;
     * checkState rejects a second attachment. The returned string only labels the future.
     */
    @Override
    public final Object setFutureResult(ResultCompleter completer) {
        switch (this.kind) {
            case 5:
                ChainedFuture chain = (ChainedFuture) this.target;
                Checks.checkState("The result can only set once!", chain.completer == null);
                chain.completer = completer;
                return "FutureChain[" + chain + "]";
            default:
                ListCombiningFuture listFuture = (ListCombiningFuture) this.target;
                Checks.checkState("The result can only set once!", listFuture.completer == null);
                listFuture.completer = completer;
                return "ListFuture[" + listFuture + "]";
        }
    }

    /**
     * Throws IllegalStateException until bindTargetOnce has supplied a provider.
     */
    @Override
    public final Object get() {
        ValueProvider provider = (ValueProvider) this.target;
        if (provider != null) {
            return provider.get();
        }
        throw new IllegalStateException();
    }

    /**
     * Unlike getConfig, this requires holder to be set; a null holder throws NullPointerException.
     */
    @Override
    public final File getMarkerFile() {
        return (File) ((FileLayout) this.target).holder.primary;
    }

    @Override
    public final File getLogFile() {
        return ((FileLayout) this.target).logFile;
    }

    @Override
    public final File getExportFile() {
        return ((FileLayout) this.target).exportFile;
    }

    /**
     * The error is ignored; counting down on failure as well as success means a waiter on the
     * latch is released either way.
     */
    @Override
    public final void failWithError(Exception error) {
        ((CountDownLatch) this.target).countDown();
    }

    /**
     * Builds a new session from the configured encoders for each call. An IOException is swallowed
     * and whatever was written so far is returned, possibly an empty string.
     */
    public final String toJsonString(Object value) {
        StringWriter stringWriter = new StringWriter();
        try {
            JsonEncoderConfig config = (JsonEncoderConfig) this.target;
            JsonEncoderSession session = new JsonEncoderSession(stringWriter, config.encoders, config.valueEncoders, config.fallbackEncoder, config.ignoreNulls);
            session.add(value);
            session.finish();
            session.writer.flush();
        } catch (IOException unused) {
        }
        return stringWriter.toString();
    }

    /**
     * The error is checked first, so a failed task resumes with a failure value and is never
     * treated as canceled. The cast requires task to be a BasicTask.
     */
    @Override
    public final void completeWith(PendingTask task) {
        Exception error = task.getError();
        if (error == null) {
            if (((BasicTask) task).canceled) {
                ((TaskContinuation) this.target).cancel(null);
                return;
            }
            ((TaskContinuation) this.target).resumeWith(task.getResult());
            return;
        }
        ((TaskContinuation) this.target).resumeWith(WidgetMath.failureOf(error));
    }

    /**
     * Returns how many bytes of data to keep. The scan runs only when the quirk is present and the
     * device is a listed Samsung model, LargeJpegImageQuirk.e() is true, or data exceeds 10000000
     * bytes; otherwise the full length is returned.
     */
    public final int findJpegEnd(byte[] data) {
        if (((LargeJpegImageQuirk) this.target) == null) {
            return data.length;
        }
        if (!("Samsung".equalsIgnoreCase(Build.BRAND) && LargeJpegImageQuirk.a.contains(Build.MODEL.toUpperCase(Locale.US)))) {
            if (!LargeJpegImageQuirk.e()) {
                if (data.length <= 10000000) {
                    return data.length;
                }
            }
        }
        // Walk the JPEG marker segments that follow the start-of-image marker.
        int offset = 2;
        // Stops at the first segment not starting with 0xFF, or when fewer than 4 bytes remain,
        // returning the full length.
        while (offset + 4 <= data.length && data[offset] == (byte) -1) {
            int pos = offset + 2;
            // The length is big-endian and counts its own two bytes but not the marker, hence the
            // +2 when advancing; bytes 0x00 0x10 give 16 and move offset 18 forward.
            int segmentLength = (data[offset + 3] & 255) | ((data[pos] & 255) << 8);
            if (data[offset + 1] == (byte) -38) {
                // Start of scan: search for the end-of-image marker 0xFFD9.
                int end;
                while (true) {
                    // end lies just past the candidate pair, so the returned length keeps the end
                    // marker; a marker at 500 and 501 gives 502.
                    end = pos + 2;
                    // Reaching the end of data without the marker falls back to the full length.
                    if (end > data.length) {
                        end = -1;
                        break;
                    }
                    if (data[pos] == (byte) -1 && data[pos + 1] == (byte) -39) {
                        break;
                    }
                    pos++;
                }
                if (end != -1) {
                    return end;
                }
                return data.length;
            }
            offset += segmentLength + 2;
        }
        return data.length;
    }

    @Override
    public final void onFailure(Throwable error) {
        ((ResultCompleter) this.target).fail(error);
    }

    /**
     * Kind 7 completes the completer and fails it if complete throws; kind 23 signals the done
     * callback; any other kind counts down a latch.
     */
    @Override
    public final void onSuccess(Object value) {
        switch (this.kind) {
            case 7:
                ResultCompleter completer = (ResultCompleter) this.target;
                try {
                    completer.complete(value);
                    return;
                } catch (Throwable error) {
                    completer.fail(error);
                    return;
                }
            case 23:
                ((DoneCallback) this.target).onDone();
                return;
            default:
                ((CountDownLatch) this.target).countDown();
                return;
        }
    }

    /**
     * target must be a BasicTask, as built for kind 25; the callback is wrapped in a kind-23
     * wrapper and added to the task's listeners on the default executor.
     */
    public final void registerListener(DoneCallback callback) {
        TaggedWrapper taggedWrapper = new TaggedWrapper(this, callback);
        BasicTask task = (BasicTask) this.target;
        task.addListener(TaskExecutorHolder.DEFAULT, taggedWrapper);
    }

    /**
     * Only version 3 uses SettingsContext as the transform; any other version logs an error and
     * falls back to a kind-14 TaggedHandler. A missing settings_version key makes getInt throw
     * JSONException. target is passed to the transform as the parse context.
     */
    public final Settings parseSettings(JSONObject json) throws JSONException {
        SettingsTransform transform;
        int version = json.getInt("settings_version");
        if (version != 3) {
            Log.e("FirebaseCrashlytics", "Could not determine SettingsJsonTransform for settings version " + version + ". Using default settings values.", null);
            transform = new TaggedHandler(14);
        } else {
            transform = new SettingsContext();
        }
        return transform.parse((SettingsContext) this.target, json);
    }

    /**
     * Returns null when the file is missing or reading or parsing fails; exceptions are logged
     * instead of thrown.
     */
    public final JSONObject readCachedSettings() {
        JSONObject json = null;
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Checking for cached settings...", null);
        }
        FileInputStream fileInputStream = null;
        try {
            File settingsFile = (File) this.target;
            if (!settingsFile.exists()) {
                if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                    Log.v("FirebaseCrashlytics", "Settings file does not exist.", null);
                }
            } else {
                fileInputStream = new FileInputStream(settingsFile);
                String content = IoUtils.readFully(fileInputStream);
                json = new JSONObject(content);
            }
        } catch (Exception e) {
            Log.e("FirebaseCrashlytics", "Failed to fetch cached settings", e);
        } finally {
            // Runs on every path, with a null stream when the file was never opened.
            IoUtils.closeQuietly(fileInputStream, "Error while closing settings cache file.");
        }
        return json;
    }
}
