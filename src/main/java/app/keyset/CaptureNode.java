/*
 * Gathers several unrelated helpers that share one object with seven untyped public fields, each
 * path casting them to its own types. The paths are: a constructor that stores an account, a realm
 * and scope sets; a flush that drains a closing queue into a list callback; theme-based tint lists
 * and drawables; a location flow that uses a fused client only when Google Play services is
 * available, stops timers and listeners through reset, and otherwise falls back; an image capture
 * step that matches images to one pending request and retries failures; and a factory that checks
 * prefix and id rules for key data. A field's meaning depends on which path built the instance.
 */
package app.keyset;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import api.NoOptions;
import api.Settings;

import app.camera.FallbackTask;
import app.camera.SessionHolder;

import cancel.CancelHandle;

import channels.BufferedQueue;
import channels.ChannelResults;
import channels.ClosedMarker;

import compat.DrawableStates;
import compat.DrawableTints;
import compat.ThemeColors;

import completion.Completion;

import core.CaptureFailure;
import core.CapturedImage;
import core.ReaderProxy;
import core.Threads;

import dispatch.Runner;

import executor.ArrayChecks;

import fused.FusedClient;

import futures.FutureCallbacks;

import imagecapture.CaptureError;
import imagecapture.CaptureSpec;
import imagecapture.ImageCallback;
import imagecapture.PendingRequest;
import imagecapture.RequestImage;
import imagecapture.RequestQueue;
import imagecapture.RequestTracker;
import imagecapture.RetryableRequest;

import logging.Logger;

import meta.TagBundle;

import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.crypto.tink.internal.Util;
import com.google.crypto.tink.proto.KeyData.KeyMaterialType;
import com.google.crypto.tink.proto.OutputPrefixType;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.graphics.ColorUtils;
import androidx.core.util.Preconditions;

import kotlin.collections.ArrayDeque;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

import signin.SignInDefaults;

import timers.TimeoutTask;

import updates.UpdateConstants;
import updates.UpdateListener;

import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class CaptureNode {
    /**
     * Each field changes type by path; imageReader, for example, is a scope Set, a Handler, a
     * ReaderProxy, an int array or bytes, depending on which method group is using the instance.
     */
    public Object callbacks;
    public Object imageReader;
    public Object request;
    public Object callback;
    public Object task;
    public Object client;
    public Object inputEdge;

    /**
     * Null scopes become an empty set. Otherwise the given set is wrapped read-only, so later
     * changes to the caller's set still show through imageReader but not through client, which is
     * built from a copy.
     */
    public CaptureNode(String account, String realm, Set scopes) {
        Set requiredScopes;
        if (scopes == null) {
            requiredScopes = Collections.EMPTY_SET;
        } else {
            requiredScopes = Collections.unmodifiableSet(scopes);
        }
        this.imageReader = requiredScopes;
        Map optionalScopes = Collections.EMPTY_MAP;
        this.request = account;
        this.callback = realm;
        this.task = SignInDefaults.DEFAULT;
        HashSet allScopes = new HashSet<>(requiredScopes);
        Iterator iterator = optionalScopes.values().iterator();
        if (iterator.hasNext()) {
            iterator.next().getClass();
            throw new ClassCastException();
        }
        this.client = Collections.unmodifiableSet(allScopes);
    }

    public CaptureNode() {
    }

    /**
     * Here callbacks is the pending deque, task the queue and imageReader the list consumer. Only
     * a call whose close succeeds drains the queue. The deque is cleared after delivery so a later
     * flush does not resend the same items.
     */
    public static final void flushOnClose(CaptureNode node, Throwable cause) {
        ArrayDeque pending = (ArrayDeque) node.callbacks;
        BufferedQueue queue = (BufferedQueue) node.task;
        if (queue.close(cause, false)) {
            // Drain what is still buffered and hand it over in one batch.
            for (Object item = queue.poll(); !(item instanceof ClosedMarker); item = queue.poll()) {
                ChannelResults.ensureValue(item);
                pending.addLast(item);
            }
            // An empty buffer invokes no callback at all.
            if (!pending.isEmpty()) {
                ((Function1) node.imageReader).invoke(CollectionsKt.toList(pending));
                pending.clear();
            }
        }
    }

    /**
     * The states are matched in order: disabled, pressed, focused, then the empty default. Pressed
     * and focused both use the highlight composited over baseColor, so with baseColor 0 (fully
     * transparent) they show the highlight alone.
     */
    public static ColorStateList createColorStateList(Context context, int baseColor) {
        int highlight = ThemeColors.color(context, 2130968673);
        return new ColorStateList(new int[][]{ThemeColors.DISABLED, ThemeColors.PRESSED, ThemeColors.FOCUSED, ThemeColors.EMPTY}, new int[]{ThemeColors.disabledColor(context, 2130968671), ColorUtils.compositeColors(highlight, baseColor), ColorUtils.compositeColors(highlight, baseColor), baseColor});
    }

    /**
     * Runs at most once per request through done, so whichever caller comes first wins and later
     * calls return at once. It removes the pending timeout runnable from the handler and
     * unregisters this request's cancel action from callbacks so cancelAll will not fire it. It
     * then completes the cancel completion with null before choosing a result.
     */
    public static final void deliverCurrentLocation(Ref.BooleanRef done, CaptureNode node, Ref.ObjectRef timeoutRef,
            Ref.ObjectRef cancelRef, CancelHandle cancelHandle, Function1 onFix, Function0 fallback, Location location) {
        if (done.element) {
            return;
        }
        done.element = true;
        Handler handler = (Handler) node.imageReader;
        handler.removeCallbacks((Runnable) timeoutRef.element);
        Set pendingCallbacks = (LinkedHashSet) node.callbacks;
        pendingCallbacks.remove((Function0) cancelRef.element);
        ((Completion) ((CancelHandle) cancelHandle.source).source).trySet(null);
        // A null or stale location goes to fallback; for example, a fix 45 s old fails the 30 s
        // limit in isFreshFix.
        if (location != null && isFreshFix(location)) {
            Log.d("PlanItLocation", "Current: Google fused fix, accuracy=" + location.getAccuracy() + "m");
            onFix.invoke(location);
            return;
        }
        Log.d("PlanItLocation", "Current: Google no fresh fix; system fallback");
        fallback.invoke();
    }

    /**
     * Builds a three-layer drawable from two drawables rendered at sizeResId pixels square. The
     * star is used as the first layer, the half star as the second, and a horizontally repeating
     * copy of the star bitmap as the third. Each layer gets a fixed id.
     */
    public static LayerDrawable createProgressDrawable(ResourceManagerInternal drawableManager, Context context, int sizeResId) {
        int dimensionPixelSize = context.getResources().getDimensionPixelSize(sizeResId);
        Drawable star = drawableManager.getDrawable(context, 2131230785);
        Drawable halfStar = drawableManager.getDrawable(context, 2131230786);
        BitmapDrawable bitmapDrawable;
        BitmapDrawable bitmapDrawable2;
        // A BitmapDrawable already of exactly the target size is reused as is. Anything else is
        // drawn into a new ARGB_8888 bitmap of that size, so every layer ends up the same square
        // size.
        if (star instanceof BitmapDrawable && star.getIntrinsicWidth() == dimensionPixelSize
                && star.getIntrinsicHeight() == dimensionPixelSize) {
            bitmapDrawable = (BitmapDrawable) star;
            // The repeating layer wraps the bitmap in its own drawable so that setting REPEAT on
            // it leaves the first layer's drawable untouched.
            bitmapDrawable2 = new BitmapDrawable(bitmapDrawable.getBitmap());
        } else {
            Bitmap bitmap = Bitmap.createBitmap(dimensionPixelSize, dimensionPixelSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            star.setBounds(0, 0, dimensionPixelSize, dimensionPixelSize);
            star.draw(canvas);
            bitmapDrawable = new BitmapDrawable(bitmap);
            bitmapDrawable2 = new BitmapDrawable(bitmap);
        }
        bitmapDrawable2.setTileModeX(Shader.TileMode.REPEAT);
        BitmapDrawable bitmapDrawable3;
        if (halfStar instanceof BitmapDrawable && halfStar.getIntrinsicWidth() == dimensionPixelSize
                && halfStar.getIntrinsicHeight() == dimensionPixelSize) {
            bitmapDrawable3 = (BitmapDrawable) halfStar;
        } else {
            Bitmap bitmap = Bitmap.createBitmap(dimensionPixelSize, dimensionPixelSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            halfStar.setBounds(0, 0, dimensionPixelSize, dimensionPixelSize);
            halfStar.draw(canvas);
            bitmapDrawable3 = new BitmapDrawable(bitmap);
        }
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{bitmapDrawable, bitmapDrawable3, bitmapDrawable2});
        layerDrawable.setId(0, 16908288);
        layerDrawable.setId(1, 16908303);
        layerDrawable.setId(2, 16908301);
        return layerDrawable;
    }

    // A fix counts only if it is at most 30 s old and not the 0,0 placeholder.
    public static boolean isFreshFix(Location location) {
        // Both timestamps come from the elapsed-realtime clock, so age is in nanoseconds. A zero
        // timestamp, or a negative age (a fix stamped later than now), is rejected. Example: a fix
        // 12e9 ns old passes, while one 31e9 ns old fails.
        long age = SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos();
        return location.getElapsedRealtimeNanos() > 0L && age >= 0L && age <= 30000000000L
                && (location.getLatitude() != 0.0 || location.getLongitude() != 0.0);
    }

    /**
     * The drawable is mutated first so the filter does not spread to other drawables that share
     * its constant state. A null mode becomes the default mode, and the filter is looked up while
     * holding a lock on DrawableTints.class.
     */
    public static void applyTint(Drawable drawable, int color, PorterDuff.Mode mode) {
        int[] states = DrawableStates.STATES;
        Drawable mutate = drawable.mutate();
        if (mode == null) {
            mode = DrawableTints.DEFAULT_MODE;
        }
        PorterDuff.Mode defaultMode = DrawableTints.DEFAULT_MODE;
        final PorterDuffColorFilter tintFilter;
        synchronized (DrawableTints.class) {
            tintFilter = ResourceManagerInternal.getPorterDuffColorFilter(color, mode);
        }
        mutate.setColorFilter(tintFilter);
    }

    /**
     * A timeout acts only if the listener it was scheduled for is still the current one in
     * callback. After reset or a newer stream, callback differs and the stale timeout does
     * nothing. Otherwise it tears the stream down through reset before running the fallback.
     */
    public static final void onStreamTimeout(CaptureNode node, Ref.ObjectRef callbackRef, FallbackTask fallback) {
        UpdateListener current = (UpdateListener) node.callback;
        if (current != (UpdateListener) callbackRef.element) {
            return;
        }
        Log.d("PlanItLocation", "Stream: Google unavailable or silent; system fallback");
        node.reset();
        fallback.run();
    }

    /**
     * Returns a client only when the availability check returns 0, which is Play services' success
     * code. The client is created on the first success and cached in client. Any other status, or
     * an exception from the check, yields null.
     */
    public FusedClient getClient() {
        Context context = (Context) this.request;
        try {
            int availability = GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context, GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE);
            Log.d("PlanItLocation", "Google Play services availability=" + availability);
            if (availability == 0) {
                FusedClient fusedClient = (FusedClient) this.client;
                if (fusedClient == null) {
                    int version = UpdateConstants.VERSION;
                    fusedClient = new FusedClient(context, FusedClient.API, NoOptions.INSTANCE, Settings.DEFAULT);
                    this.client = fusedClient;
                }
                return fusedClient;
            }
        } catch (Exception e) {
            // Play services could not be queried; treat as unavailable.
        }
        return null;
    }

    /**
     * Linear scan; an empty array yields false.
     */
    public static boolean contains(int[] values, int value) {
        for (int candidate : values) {
            if (candidate == value) {
                return true;
            }
        }
        return false;
    }

    // Tint lists for the built-in widget drawables, keyed by drawable resource id.
    public ColorStateList getColorStateList(Context context, int resId) {
        if (resId == 2131230742) {
            return AppCompatResources.getColorStateList(context, 2131099669);
        }
        if (resId == 2131230788) {
            return AppCompatResources.getColorStateList(context, 2131099672);
        }
        if (resId == 2131230787) {
            // Builds a three-state list: disabled, checked, then the default. If the theme's list
            // for the thumb attribute is missing or not stateful, the disabled and default colors
            // come from the attribute directly; otherwise both are read from that list.
            int[][] states = new int[3][];
            int[] colors = new int[3];
            ColorStateList thumbColors = ThemeColors.colorList(context, 2130968679);
            if (thumbColors == null || !thumbColors.isStateful()) {
                states[0] = ThemeColors.DISABLED;
                colors[0] = ThemeColors.disabledColor(context, 2130968679);
                states[1] = ThemeColors.CHECKED;
                colors[1] = ThemeColors.color(context, 2130968672);
                states[2] = ThemeColors.EMPTY;
                colors[2] = ThemeColors.color(context, 2130968679);
            } else {
                states[0] = ThemeColors.DISABLED;
                colors[0] = thumbColors.getColorForState(states[0], 0);
                states[1] = ThemeColors.CHECKED;
                colors[1] = ThemeColors.color(context, 2130968672);
                states[2] = ThemeColors.EMPTY;
                colors[2] = thumbColors.getDefaultColor();
            }
            return new ColorStateList(states, colors);
        }
        if (resId == 2131230730) {
            return createColorStateList(context, ThemeColors.color(context, 2130968671));
        }
        if (resId == 2131230724) {
            return createColorStateList(context, 0);
        }
        if (resId == 2131230729) {
            return createColorStateList(context, ThemeColors.color(context, 2130968669));
        }
        // The two excluded ids share the final return. Other ids are tested against the int arrays
        // held in imageReader, task and callbacks, in that order, so an id found in several arrays
        // takes the first match. Ids matched nowhere return null.
        if (resId != 2131230783 && resId != 2131230784) {
            if (contains((int[]) this.imageReader, resId)) {
                return ThemeColors.colorList(context, 2130968674);
            }
            if (contains((int[]) this.task, resId)) {
                return AppCompatResources.getColorStateList(context, 2131099668);
            }
            if (contains((int[]) this.callbacks, resId)) {
                return AppCompatResources.getColorStateList(context, 2131099667);
            }
            if (resId == 2131230780) {
                return AppCompatResources.getColorStateList(context, 2131099670);
            }
            return null;
        }
        return AppCompatResources.getColorStateList(context, 2131099671);
    }

    /**
     * Must run on the main thread. An image that arrives with no current request is closed at once
     * so its reader slot is freed.
     */
    public void onImageCaptured(CapturedImage image) {
        boolean multipleFormats;
        Threads.checkMainThread();
        if (this.request == null) {
            Logger.warn("CaptureNode", "Discarding ImageProxy which was inadvertently acquired: " + image);
            image.close();
            return;
        }
        TagBundle tagBundle = image.getInfo().getTagBundle();
        String tagKey = ((PendingRequest) this.request).tagKey;
        // Only the presence of the request's tag key matters; its Integer value is never compared.
        if (((Integer) tagBundle.tags.get(tagKey)) != null) {
            Threads.checkMainThread();
            ImageCallback imageCallback = (ImageCallback) this.callback;
            imageCallback.sink.accept(new RequestImage((PendingRequest) this.request, image));
            PendingRequest captured = (PendingRequest) this.request;
            CaptureSpec captureSpec = (CaptureSpec) this.task;
            if (captureSpec != null && captureSpec.formats.size() > 1) {
                multipleFormats = true;
            } else {
                multipleFormats = false;
            }
            // With more than one output format, the request stays current until every format has
            // been recorded. For example, with two formats it stays after the first image and is
            // cleared after the second. With one format it is cleared at once.
            if (multipleFormats) {
                PendingRequest pending = (PendingRequest) this.request;
                if (pending != null) {
                    pending.outputs.record(image.getFormat());
                }
            }
            if (multipleFormats) {
                PendingRequest pending = (PendingRequest) this.request;
                if (pending != null && pending.outputs.isDone()) {
                    this.request = null;
                }
            } else {
                this.request = null;
            }
            Logger.debug("ProcessingRequest", "onImageCaptured: request ID = " + captured.requestId);
            if (captured.progress != -1) {
                captured.reportProgress(100);
            }
            RequestTracker tracker = captured.tracker;
            Threads.checkMainThread();
            // An aborted tracker gets no completion. Otherwise the tracker is marked started if it
            // was not already, and its completer is set with null.
            if (tracker.aborted) {
                return;
            }
            if (!tracker.started) {
                tracker.markStarted();
            }
            tracker.completer.set(null);
            return;
        }
        // request is non-null here, because the null case returned earlier.
        Logger.warn("CaptureNode", "Discarding ImageProxy which was acquired for another request, mCurrentRequest id = " + ((PendingRequest) this.request).requestId + ", ImageProxy tagBundle keys = " + tagBundle.tags.keySet());
        image.close();
    }

    /**
     * Needs exactly one capture stage and at least one free reader slot, or checkState throws
     * before anything changes. The request becomes current, and a callback on its future is
     * registered to run on the main executor.
     */
    public void submitRequest(PendingRequest pendingRequest) {
        Threads.checkMainThread();
        Preconditions.checkState(pendingRequest.stages.size() == 1, "only one capture stage is supported.");
        Preconditions.checkState(getAvailableSlots() > 0, "Too many acquire images. Close image to be able to process next.");
        this.request = pendingRequest;
        FutureCallbacks.addCallback(pendingRequest.future, new SessionHolder(this, pendingRequest, 19, false), ArrayChecks.mainExecutor());
    }

    /**
     * Ignores failures for any request but the current one, and does nothing if the tracker was
     * aborted. If retries remain, the count drops by one and the request goes to the front of the
     * queue and is issued again. When none remain, the failure is posted to the request's
     * executor. Either way the tracker is marked failed and its completer gets the failure.
     * Example: retriesLeft 1 retries once with 0 left, and the next failure is reported.
     */
    public void onCaptureFailure(CaptureError captureError) {
        Threads.checkMainThread();
        PendingRequest pending = (PendingRequest) this.request;
        if (pending == null || pending.requestId != captureError.requestId) {
            return;
        }
        CaptureFailure failure = captureError.failure;
        Logger.error("ProcessingRequest", "onCaptureFailure: request ID = " + pending.requestId, failure);
        RequestTracker tracker = pending.tracker;
        RetryableRequest retryable = tracker.retry;
        boolean retrying = false;
        Threads.checkMainThread();
        if (!tracker.aborted) {
            Threads.checkMainThread();
            int remaining = retryable.retriesLeft;
            if (remaining > 0) {
                retryable.retriesLeft = remaining - 1;
                retrying = true;
            }
            if (!retrying) {
                Threads.checkMainThread();
                retryable.executor.execute(new Runner(retryable, failure, 24));
            }
            tracker.markFailed();
            tracker.completer.setException(failure);
            if (retrying) {
                RequestQueue requestQueue = tracker.manager;
                Threads.checkMainThread();
                Logger.info("TakePictureManagerImpl", "Add a new request for retrying.");
                requestQueue.pending.addFirst(retryable);
                requestQueue.issueNext();
            }
        }
    }

    /**
     * Stops any stream first, then runs every registered cancel action over a copy of the set.
     * Using a copy means an action that removes itself from callbacks, as deliverCurrentLocation
     * does, cannot disturb the iteration. The set is emptied afterwards.
     */
    public void cancelAll() {
        Set set;
        reset();
        set = (LinkedHashSet) this.callbacks;
        Iterator it = CollectionsKt.toMutableList(set).iterator();
        while (it.hasNext()) {
            ((Function0) it.next()).invoke();
        }
        set.clear();
    }

    /**
     * Clears callback before removing updates, so a timeout already running finds a different
     * listener in onStreamTimeout and exits. The handler's pending timeout is removed so it never
     * fires after reset. A repeat call finds null fields and does nothing, and errors from
     * removeUpdates are swallowed.
     */
    public void reset() {
        UpdateListener listener = (UpdateListener) this.callback;
        this.callback = null;
        TimeoutTask timeoutTask = (TimeoutTask) this.task;
        if (timeoutTask != null) {
            ((Handler) this.imageReader).removeCallbacks(timeoutTask);
        }
        this.task = null;
        if (listener != null) {
            try {
                FusedClient fusedClient = (FusedClient) this.client;
                if (fusedClient != null) {
                    fusedClient.removeUpdates(listener);
                }
            } catch (Exception e) {
                // Removing updates is best effort.
            }
        }
    }

    /**
     * Free slots are the reader's maxImages minus the images currently acquired, read under the
     * proxy's lock; for example, 4 max with 3 acquired gives 1. Throws if imageReader is null.
     */
    public int getAvailableSlots() {
        Threads.checkMainThread();
        Preconditions.checkState(((ReaderProxy) this.imageReader) != null, "The ImageReader is not initialized.");
        ReaderProxy readerProxy = (ReaderProxy) this.imageReader;
        synchronized (readerProxy.lock) {
            return readerProxy.reader.maxImages() - readerProxy.acquired;
        }
    }

    /**
     * A RAW prefix must have no id requirement, and any other prefix must have one. Either
     * violation throws GeneralSecurityException before any object is built.
     */
    public static CaptureNode create(String typeUrl, com.google.crypto.tink.shaded.protobuf.ByteString value, KeyMaterialType materialKind, OutputPrefixType prefixType, Integer idRequirement) throws GeneralSecurityException {
        boolean noIdRequirement;
        if (prefixType == OutputPrefixType.RAW) {
            if (idRequirement != null) {
                noIdRequirement = false;
            } else {
                noIdRequirement = true;
            }
            if (!noIdRequirement) {
                throw new GeneralSecurityException("Keys with output prefix type raw should not have an id requirement.");
            }
        } else if (idRequirement == null) {
            throw new GeneralSecurityException("Keys with output prefix type different from raw should have an id requirement.");
        }
        // Fields are reused here: request holds the type URL string, client the key value,
        // callback the material type, task the prefix type and callbacks the id requirement.
        CaptureNode node = new CaptureNode();
        node.request = typeUrl;
        // The type URL is kept both as the string and as its printable-ASCII Bytes encoding.
        node.imageReader = Util.toBytesFromPrintableAscii(typeUrl);
        node.client = value;
        node.callback = materialKind;
        node.task = prefixType;
        node.callbacks = idRequirement;
        return node;
    }
}
