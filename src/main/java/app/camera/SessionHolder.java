/*
 * Holds two untyped slots, first and second, plus a kind tag that the constructor fixes, and each
 * instance method reads the slots by casting them to the types its role expects. The roles include
 * a file byte sink with write modes, a camera opener, a MediaPlayer-backed Player, an image reader
 * proxy that tags acquired images, an Android key store wrapper that unwraps AES keys with an RSA
 * private key, a lock-guarded work token registry, a services availability cache, a sound pool
 * cache and several task callbacks. The callbacks then, onFailure, onSuccess and toString switch
 * on kind to pick their branch. A holder built by one constructor works only with the methods that
 * cast its slots to matching types; calling another role's method fails with a ClassCastException.
 */
package app.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Trace;
import android.security.keystore.KeyGenParameterSpec;
import android.text.Editable;
import android.text.Selection;
import android.text.TextPaint;
import android.util.ArrayMap;
import android.util.Log;
import android.util.Pair;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.Surface;

import androidx.core.provider.FontsContractCompat.FontRequestCallback;
import androidx.work.impl.Processor;
import androidx.work.impl.StartStopToken;
import androidx.work.impl.StartStopTokens;
import androidx.work.impl.model.WorkGenerationalId;
import androidx.work.impl.utils.StopWorkRunnable;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.Preconditions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

import org.json.JSONException;
import org.json.JSONObject;


import adapters.ListenerAdapter;
import api.ApiClient;
import audio.AudioContext;
import audio.AudioLogger;
import audioplayer.BufferingUpdateListener;
import audioplayer.CompletionListener;
import audioplayer.ErrorListener;
import audioplayer.LoadCompleteListener;
import audioplayer.Player;
import audioplayer.PreparedListener;
import audioplayer.SeekCompleteListener;
import audioplayer.SoundPoolWrapper;
import audioplayer.WrappedPlayer;
import base.Threads;
import camerax.ImageCaptureException;
import camerax.ImageProxy;
import camerax.ImageReaderWrapper;
import camerax.SettableImageProxy;
import camerax.Threading;
import app.keyset.CaptureNode;
import components.Component;
import continuations.TaskContinuation;
import crashlytics.CommonUtils;
import crashlytics.CrashTask;
import crashlytics.CrashlyticsController;
import crashlytics.DataCollectionArbiter;
import crashlytics.ReportFileFilter;
import crashlytics.SettingsCallable;
import crashsettings.Settings;
import crashsettings.SettingsRequest;
import di.ValueProvider;
import emoji.DefaultGlyphChecker;
import emoji.EmojiSpan;
import emoji.GlyphChecker;
import emoji.TypefaceEmojiRasterizer;
import flatbuffer.MetadataItem;
import fonts.FontFailureRunnable;
import fonts.TypefaceResult;
import format.FormatConfig;
import format.FormatDefaults;
import futures.FutureCallback;
import futures.TypefaceRunnable;
import guava.ByteStreams;
import guava.Closer;
import guava.FileWriteMode;
import guava.ImmutableSet;
import guava.RegularImmutableSet;
import guava.SingletonImmutableSet;
import guava.Throwables;
import handler.HandlerExecutor;
import imagecapture.CaptureError;
import imagecapture.CaptureNodeInput;
import imagecapture.ProcessingRequest;
import imagecapture.RequestWithCallback;
import imagecapture.TakePictureManager;
import imageinfo.ImageInfoWrapper;
import impl.CaptureConfig;
import impl.ImageAvailableListener;
import impl.ImageReaderProxy;
import impl.TagBundle;
import logging.Logger;
import metadata.CaptureResultInfo;
import modules.EmptyModule;
import persistence.ReportPersistence;
import persistence.ReportStore;
import pipe.CameraIdFormat;
import pipe.PipeComponent;
import pipe.PipeConfig;
import settingscontrol.SettingsController;
import settingsio.SettingsIo;
import source.Source;
import tasks.OnCompleteListener;
import tasks.SuccessContinuation;
import tasks.Task;
import tasks.TaskCompletionSource;
import tasks.TaskImpl;
import tasksutil.TaskUtil;
import workers.Worker;
import workers.Workers;

// One class serving several unrelated roles; kind selects the active one.
public class SessionHolder implements OnCompleteListener, SuccessContinuation, FutureCallback, ImageReaderProxy, Player {
    /**
     * Set once per constructor and never changed; then, onFailure, onSuccess and toString branch
     * on it, and the other methods only work for the kind whose constructor stored the matching
     * slot types.
     */
    public final int kind;
    /**
     * Final, so every constructor assigns it exactly once; it holds the primary object of the
     * role, such as the file, key alias, reader, processor or settings source.
     */
    public final Object first;
    /**
     * Mutable because some roles replace it later: wrapImage clears it after one use, and a kind
     * 19 failure clears an input edge's second. The kind 20 and kind 1 constructors leave it null.
     */
    public Object second;

    /**
     * Kind 3 byte sink: stores the target file and turns the write modes into an immutable set, so
     * writeFrom can ask whether APPEND is present. For example, {APPEND, APPEND} deduplicates to a
     * singleton set.
     */
    public SessionHolder(File file, FileWriteMode[] modes) {
        kind = 3;
        Objects.requireNonNull(file);
        this.first = file;
        int cutoff = ImmutableSet.CUTOFF;
        int length = modes.length;
        ImmutableSet set;
        // Zero modes give the empty set and one mode gives a singleton directly, so hashing only
        // runs for two or more modes.
        if (length != 0) {
            if (length != 1) {
                // Builds an immutable hash set of the modes, dropping duplicates
                int count = modes.length;
                // Cloned because the loop compacts unique elements in place and nulls the tail,
                // which must not touch the caller's array.
                Object[] elements = (Object[]) modes.clone();
                // Runs again only when deduplication shrank the set enough that a smaller hash
                // table fits; each new pass rehashes the compacted prefix of uniqueCount elements.
                while (count != 0) {
                    if (count != 1) {
                        int tableSize = ImmutableSet.chooseTableSize(count);
                        Object[] table = new Object[tableSize];
                        // slot & mask keeps the bucket index inside the table only when
                        // chooseTableSize returns a power of two, which this mask arithmetic
                        // relies on.
                        int mask = tableSize - 1;
                        int hashCodeSum = 0;
                        int uniqueCount = 0;
                        for (int index = 0; index < count; index++) {
                            Object element = elements[index];
                            if (element == null) {
                                // Null modes are rejected with their position; a null in the
                                // second slot gives the message "at index 1".
                                throw new NullPointerException(new StringBuilder(20).append("at index ").append(index)
                                        .toString());
                            }
                            int hashCode = element.hashCode();
                            // Murmur3 smear of the hash code
                            int slot = (int) (Integer.rotateLeft((int) (hashCode * -862048943L), 15) * 461845907L);
                            // Linear probing: a free bucket stores the element, an equal element
                            // means it is a duplicate and is skipped, and any other element moves
                            // on to the next bucket.
                            while (true) {
                                int position = slot & mask;
                                Object existing = table[position];
                                if (existing == null) {
                                    // Unique elements move to the front in first-seen order;
                                    // uniqueCount never exceeds index, so this write never
                                    // overwrites an element not yet visited.
                                    elements[uniqueCount] = element;
                                    table[position] = element;
                                    // The running sum becomes the set's hashCode, which for a Set
                                    // is the sum of its elements' hash codes.
                                    hashCodeSum += hashCode;
                                    uniqueCount++;
                                    break;
                                }
                                if (existing.equals(element)) {
                                    break;
                                }
                                slot++;
                            }
                        }
                        // Clears the slots past the unique prefix so dropped duplicates are not
                        // held by the stored array.
                        Arrays.fill(elements, uniqueCount, count, null);
                        // All inputs were equal, so a singleton is built and reuses the hash sum
                        // computed in the loop.
                        if (uniqueCount == 1) {
                            Object element = elements[0];
                            set = new SingletonImmutableSet(element, hashCodeSum);
                            second = set;
                            return;
                        }
                        // Example: eight modes that reduce to two unique values; if the table size
                        // for two is below half the current size, the loop repeats with count 2 to
                        // build a tighter table.
                        if (ImmutableSet.chooseTableSize(uniqueCount) < tableSize / 2) {
                            count = uniqueCount;
                            continue;
                        }
                        int elementsLength = elements.length;
                        // Copies only when unique elements fill less than three quarters of the
                        // array; for length 8 the threshold is 6, so 5 unique elements are copied
                        // to a length-5 array, while 6 or more keep the original.
                        Object[] trimmed = uniqueCount < (elementsLength >> 1) + (elementsLength >> 2)
                                ? Arrays.copyOf(elements, uniqueCount) : elements;
                        set = new RegularImmutableSet(hashCodeSum, mask, uniqueCount, trimmed, table);
                        second = set;
                        return;
                    }
                    Object element = elements[0];
                    set = new SingletonImmutableSet(element);
                    second = set;
                    return;
                }
                set = RegularImmutableSet.EMPTY;
            } else {
                FileWriteMode mode = modes[0];
                set = new SingletonImmutableSet(mode);
            }
        } else {
            set = RegularImmutableSet.EMPTY;
        }
        second = set;
    }

    /**
     * Replaces the alpha channel and keeps red, green and blue; alpha is a 0..1 fraction scaled to
     * 0..255 with truncation, so 0.5 gives 127.
     */
    public static int withAlpha(int color, double alpha) {
        return Color.argb((int) (alpha * 255), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Deletes a whole emoji span in one key press instead of one character, but only when no
     * modifier keys are held and the selection is a collapsed cursor. It returns true after a
     * deletion so the caller can consume the key event.
     */
    public static boolean handleDeleteKey(Editable editable, KeyEvent event, boolean forwardDelete) {
        if (KeyEvent.metaStateHasNoModifiers(event.getMetaState())) {
            int selectionStart = Selection.getSelectionStart(editable);
            int selectionEnd = Selection.getSelectionEnd(editable);
            if (selectionStart != -1 && selectionEnd != -1 && selectionStart == selectionEnd) {
                EmojiSpan[] spans = editable.getSpans(selectionStart, selectionEnd, EmojiSpan.class);
                if (spans != null && spans.length > 0) {
                    for (EmojiSpan span : spans) {
                        int spanStart = editable.getSpanStart(span);
                        int spanEnd = editable.getSpanEnd(span);
                        // Example: a span covering [4,6). With the cursor at 6, backspace
                        // (forwardDelete false) matches spanEnd and deletes 4..6; with the cursor
                        // at 4, forward delete matches spanStart; a cursor at 5 lies inside the
                        // span and deletes it in either direction.
                        if (forwardDelete && spanStart == selectionStart || !forwardDelete && spanEnd == selectionStart
                                || selectionStart > spanStart && selectionStart < spanEnd) {
                            editable.delete(spanStart, spanEnd);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Kind 12: looks up a string resource by name in the package stored in second. getIdentifier
     * returns 0 for an unknown name, which becomes null instead of a resource exception.
     */
    public String getString(String name) {
        String packageName = (String) second;
        Resources resources = (Resources) this.first;
        int identifier = resources.getIdentifier(name, "string", packageName);
        if (identifier == 0) {
            return null;
        }
        return resources.getString(identifier);
    }

    /**
     * The paint check runs at most once per rasterizer; later calls only read the cached
     * glyphState.
     */
    public boolean hasGlyph(CharSequence sequence, int start, int end, TypefaceEmojiRasterizer rasterizer) {
        // glyphState: 0 = not checked yet, 1 = missing, 2 = present
        if (rasterizer.glyphState == 0) {
            GlyphChecker glyphChecker = (GlyphChecker) second;
            MetadataItem item = rasterizer.getMetadataItem();
            int offset = item.offset(8);
            if (offset != 0) {
                ((ByteBuffer) item.buffer).getShort(offset + item.position);
            }
            DefaultGlyphChecker checker = (DefaultGlyphChecker) glyphChecker;
            // A per-thread builder is reused across calls, so its length is reset to 0 to drop
            // text left from the previous check.
            ThreadLocal builderHolder = DefaultGlyphChecker.stringBuilder;
            if (builderHolder.get() == null) {
                builderHolder.set(new StringBuilder());
            }
            StringBuilder builder = (StringBuilder) builderHolder.get();
            builder.setLength(0);
            // Copies the characters in [start, end); start is a parameter, so advancing it changes
            // nothing for the caller.
            for (; start < end; start++) {
                builder.append(sequence.charAt(start));
            }
            rasterizer.glyphState = checker.textPaint.hasGlyph(builder.toString()) ? 2 : 1;
        }
        return rasterizer.glyphState == 2;
    }

    /**
     * Builds the spec for an RSA key under the alias in first, with purposes 3 (encrypt and
     * decrypt). The key gets a self-signed certificate with subject CN=alias, serial 1, and
     * validity from start to end. ECB mode and PKCS1 padding match the transformation that
     * getCipher requests.
     */
    public KeyGenParameterSpec buildKeyGenSpec(Calendar start, Calendar end) {
        String alias;
        return new KeyGenParameterSpec.Builder(alias = (String) this.first, 3)
                .setCertificateSubject(new X500Principal("CN=" + alias)).setDigests("SHA-256")
                .setBlockModes("ECB").setEncryptionPaddings("PKCS1Padding")
                .setCertificateSerialNumber(BigInteger.valueOf(1L)).setCertificateNotBefore(start.getTime())
                .setCertificateNotAfter(end.getTime()).build();
    }

    /**
     * Result code 0 means success and delivers the typeface; any other code reaches the failure
     * runnable unchanged. Both paths post to the stored executor, so the callback runs on that
     * executor's thread and not on the caller's.
     */
    public void onTypefaceResult(TypefaceResult result) {
        HandlerExecutor executor = (HandlerExecutor) second;
        FontRequestCallback callback = (FontRequestCallback) this.first;
        int resultCode = result.result;
        if (resultCode == 0) {
            Typeface typeface = result.typeface;
            executor.execute(new TypefaceRunnable(callback, typeface, 1));
            return;
        }
        executor.execute(new FontFailureRunnable(callback, resultCode));
    }

    /**
     * Kind 0: opens the camera on the background threads held in second. API 28 and later use the
     * executor overload; earlier versions use the handler overload. The manager comes from the
     * provider on each call.
     */
    public void openCamera(String cameraId, CameraDevice.StateCallback callback) throws CameraAccessException {
        Threads threads = (Threads) second;
        CameraManager manager = (CameraManager) ((ValueProvider) first).get();
        String traceName = CameraIdFormat.describe(cameraId) + "#openCamera";
        // The try/finally pairs every beginSection with endSection even when openCamera throws
        // CameraAccessException.
        try {
            Trace.beginSection(traceName);
            if (Build.VERSION.SDK_INT >= 28) {
                Executor executor = (Executor) threads.backgroundExecutor.getValue();
                manager.openCamera(cameraId, executor, callback);
            } else {
                manager.openCamera(cameraId, callback, threads.backgroundHandler());
            }
        } finally {
            Trace.endSection();
        }
    }

    /**
     * remove, tokenFor and contains all lock the private object created by the kind 25
     * constructor, so token changes and lookups never run at the same time.
     */
    public StartStopToken remove(WorkGenerationalId id) {
        StartStopToken token;
        synchronized (second) {
            token = ((StartStopTokens) first).remove(id);
        }
        return token;
    }

    /**
     * Changes the process-wide default locale as well as the context's configuration; the key
     * generation path depends on the default locale while it generates.
     */
    public void setLocale(Locale locale) {
        Locale.setDefault(locale);
        Context context = (Context) second;
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        context.createConfigurationContext(configuration);
    }

    /**
     * Kind 26: queues the stop on the serial executor, so stop requests run one at a time in
     * submission order and off the calling thread.
     */
    public void stopWork(StartStopToken token, int reason) {
        WorkManagerTaskExecutor taskExecutor = (WorkManagerTaskExecutor) second;
        StopWorkRunnable runnable = new StopWorkRunnable((Processor) first, token, false, reason);
        taskExecutor.getSerialTaskExecutor().execute(runnable);
    }

    /** Kind 23 (the widget's text paints) keeps its context in first. */
    public Context getContext() {
        return (Context) first;
    }

    public TextPaint createTextPaint(float textSize, int color) {
        // Flag 1 is Paint.ANTI_ALIAS_FLAG; the typeface is the one chosen by the kind 23
        // constructor, which falls back to the default.
        TextPaint paint = new TextPaint(1);
        paint.setTypeface((Typeface) second);
        paint.setTextSize(textSize);
        paint.setColor(color);
        return paint;
    }

    public StartStopToken tokenFor(WorkGenerationalId id) {
        StartStopToken token;
        synchronized (second) {
            token = ((StartStopTokens) first).tokenFor(id);
        }
        return token;
    }

    /**
     * Loads the Android key store, fetches the entry under the alias in first, and uses that RSA
     * private key to unwrap an AES secret key. Cipher mode 4 is UNWRAP_MODE and key type 3 is
     * SECRET_KEY. A missing entry or a non-private key throws with a message.
     */
    public Key unwrap(byte[] wrappedKey) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // The key store must be loaded before any lookup; null passes no load parameters, which
        // the Android key store accepts.
        keyStore.load(null);
        String alias = (String) this.first;
        Key key = keyStore.getKey(alias, null);
        if (key == null) {
            throw new Exception("No key found under alias: " + alias);
        }
        if (!(key instanceof PrivateKey)) {
            throw new Exception("Not an instance of a PrivateKey");
        }
        PrivateKey privateKey = (PrivateKey) key;
        Cipher cipher = getCipher();
        cipher.init(4, privateKey, getAlgorithmParameterSpec());
        return cipher.unwrap(wrappedKey, "AES", 3);
    }

    /**
     * Kind 13: caches the services availability result per minimum APK version in the
     * SparseIntArray, with -1 marking a missing entry. On a miss it first checks whether any
     * higher version is already known to be available (0), which implies this one is too, and only
     * otherwise queries the service.
     */
    public int getClientAvailability(Context context, ApiClient client) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(client);
        int minApkVersion = client.getMinApkVersion();
        SparseIntArray cache;
        SparseIntArray array = cache = (SparseIntArray) this.first;
        int cached;
        // The read and the fill use separate lock sections, so another thread can store the same
        // key in between; the second section then recomputes and overwrites it with the same kind
        // of answer.
        synchronized (cache) {
            cached = array.get(minApkVersion, -1);
        }
        if (cached != -1) {
            return cached;
        }
        SparseIntArray versions = (SparseIntArray) this.first;
        synchronized (versions) {
            int availability = 0;
            int index = 0;
            // A higher version already known as available (0) makes this one available too
            while (true) {
                if (index >= versions.size()) {
                    availability = -1;
                    break;
                }
                int keyAt = versions.keyAt(index);
                if (keyAt > minApkVersion && versions.get(keyAt) == 0) {
                    break;
                }
                index++;
            }
            if (availability == -1) {
                availability = ((GoogleApiAvailabilityLight) second).isGooglePlayServicesAvailable(context, minApkVersion);
            }
            versions.put(minApkVersion, availability);
            return availability;
        }
    }

    /**
     * Both maps are copied while holding their locks, then the copies are iterated, so completing
     * a task can remove entries from the live maps, as onComplete does, without breaking the
     * iteration.
     */
    public void notifyFailure(boolean failAll, Status status) {
        Map pendingResults = (Map) this.first;
        HashMap resultsCopy;
        synchronized (pendingResults) {
            resultsCopy = new HashMap<>(pendingResults);
        }
        Map pendingTasks = (Map) second;
        HashMap tasksCopy;
        // For the synchronized maps from the default int constructor, the wrapper is its own lock,
        // so holding it here makes the copy's iteration atomic.
        synchronized (pendingTasks) {
            tasksCopy = new HashMap<>(pendingTasks);
        }
        for (Map.Entry entry : (Set<Map.Entry>) resultsCopy.entrySet()) {
            if (failAll || (Boolean) entry.getValue()) {
                Objects.requireNonNull(entry.getKey());
                throw new ClassCastException();
            }
        }
        // Each entry's Boolean marks whether that task fails even when failAll is false.
        // trySetException leaves tasks that already completed unchanged.
        for (Map.Entry entry : (Set<Map.Entry>) tasksCopy.entrySet()) {
            if (!failAll && !(Boolean) entry.getValue()) {
                continue;
            }
            ((TaskCompletionSource) entry.getKey()).trySetException(new ApiException(status));
        }
    }

    @Override
    public void setLooping(boolean looping) {
        ((MediaPlayer) second).setLooping(looping);
    }

    @Override
    public ImageProxy acquireLatestImage() {
        return wrapImage(((ImageReaderWrapper) first).acquireLatestImage());
    }

    @Override
    public int getImageFormat() {
        return ((ImageReaderWrapper) first).getImageFormat();
    }

    @Override
    public void prepare() {
        ((MediaPlayer) second).prepareAsync();
    }

    @Override
    public void close() {
        ((ImageReaderWrapper) first).close();
    }

    @Override
    public void clearOnImageAvailableListener() {
        ((ImageReaderWrapper) first).clearOnImageAvailableListener();
    }

    /**
     * Resets first so the MediaPlayer is back in the idle state, the only state that accepts a new
     * data source.
     */
    @Override
    public void setSource(Source source) {
        reset();
        source.setForMediaPlayer((MediaPlayer) second);
    }

    @Override
    public void seekTo(int position) {
        ((MediaPlayer) second).seekTo(position);
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        ((MediaPlayer) second).setVolume(leftVolume, rightVolume);
    }

    /**
     * MediaPlayer reports -1 when no duration is known; that case becomes null, which isLiveStream
     * treats as live.
     */
    @Override
    public Integer getDuration() {
        Integer duration = ((MediaPlayer) second).getDuration();
        return duration.intValue() == -1 ? null : duration;
    }

    @Override
    public int getHeight() {
        return ((ImageReaderWrapper) first).getHeight();
    }

    @Override
    public Surface getSurface() {
        return ((ImageReaderWrapper) first).getSurface();
    }

    @Override
    public int getWidth() {
        return ((ImageReaderWrapper) first).getWidth();
    }

    @Override
    public void stop() {
        ((MediaPlayer) second).stop();
    }

    /**
     * Task continuation whose branch depends on kind: 14 sends reports once settings arrive, 15
     * acts on the user's send decision, and any other kind fetches settings and caches them. Any
     * throwable is rethrown unchanged through sneakyThrow.
     */
    @Override
    public TaskImpl then(Object result) throws InterruptedException, ExecutionException, JSONException {
        try {
            int kind = this.kind;
            Object first = this.first;
            FileWriter writer = null;
            String sessionId = null;
            switch (kind) {
                case 14:
                    {
                        Settings settings = (Settings) result;
                        CrashTask crashTask = (CrashTask) second;
                        CrashlyticsController controller = crashTask.controller;
                        TaskImpl task;
                        // Null settings end the chain with a completed null task; otherwise the
                        // returned task completes only when both event logging and report sending
                        // have finished.
                        if (settings == null) {
                            Log.w("FirebaseCrashlytics",
                                    "Received null app settings, cannot send reports at crash time.", null);
                            task = TaskUtil.forResult(null);
                        } else {
                            TaskImpl eventsTask = CrashlyticsController.logAppExceptionEvents(controller);
                            ReportStore coordinator = controller.reportingCoordinator;
                            Worker worker = controller.workers.common;
                            task = TaskUtil.whenAll(Arrays.asList(new Task[]{eventsTask,
                                    coordinator.sendReports(crashTask.isOnDemand ? (String) first : sessionId, worker)}));
                        }
                        return task;
                    }
                case 15:
                    {
                        Boolean send = (Boolean) result;
                        CrashlyticsController controller = (CrashlyticsController) second;
                        TaskImpl task;
                        // Declining deletes cached report files from the files directory and all
                        // three report directories, then completes unsentReportsHandled so code
                        // waiting on that task can continue.
                        if (!send) {
                            if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                                Log.v("FirebaseCrashlytics", "Deleting cached crash reports...", null);
                            }
                            ReportStore fileStore = controller.fileStore;
                            ReportFileFilter filter = CrashlyticsController.REPORT_FILE_FILTER;
                            for (File file : (List<File>) ReportStore.safeList(((File) fileStore.filesDir).listFiles(filter))) {
                                file.delete();
                            }
                            ReportStore reportStore = ((ReportPersistence) controller.reportingCoordinator.persistence).fileStore;
                            ReportPersistence.deleteFiles(ReportStore.safeList(((File) reportStore.reportsDir).listFiles()));
                            ReportPersistence.deleteFiles(ReportStore.safeList(((File) reportStore.priorityReportsDir).listFiles()));
                            ReportPersistence.deleteFiles(ReportStore.safeList(((File) reportStore.nativeReportsDir).listFiles()));
                            controller.unsentReportsHandled.trySetResult(null);
                            task = TaskUtil.forResult(null);
                        } else {
                            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                                Log.d("FirebaseCrashlytics", "Sending cached crash reports...", null);
                            }
                            boolean booleanValue = send;
                            DataCollectionArbiter arbiter = controller.dataCollectionArbiter;
                            if (!booleanValue) {
                                throw new IllegalStateException("An invalid data collection token was used.");
                            }
                            // Sending first completes the approval task, then chains on the task
                            // in first with a kind 22 continuation on the common worker.
                            arbiter.approvalTask.trySetResult(null);
                            task = ((Task) first).onSuccessTask(controller.workers.common, new TaskContinuation(this, 22));
                        }
                        return task;
                    }
                default:
                    {
                        SettingsController controller = (SettingsController) second;
                        // get() blocks the calling thread until the network executor returns the
                        // settings JSON; a null result skips caching and still returns a completed
                        // task.
                        JSONObject json = (JSONObject) ((Workers) first).network.executor
                                .submit(new SettingsCallable(this, 1)).get();
                        if (json != null) {
                            Settings settings = ((SettingsIo) controller.settingsParser).parseSettings(json);
                            SettingsIo cache = (SettingsIo) controller.cachedSettings;
                            long expiresAt = settings.expiresAtMillis;
                            if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                                Log.v("FirebaseCrashlytics", "Writing settings to cache file...", null);
                            }
                            try {
                                // expires_at is added before writing so the cached copy carries
                                // its own expiry. A write failure is only logged, and the writer
                                // is closed in finally even when it is still null.
                                json.put("expires_at", expiresAt);
                                File file = (File) cache.file;
                                writer = new FileWriter(file);
                                writer.write(json.toString());
                                writer.flush();
                            } catch (Exception e) {
                                Log.e("FirebaseCrashlytics", "Failed to cache settings", e);
                            } finally {
                                CommonUtils.closeOrLog(writer, "Failed to close settings writer.");
                            }
                            SettingsController.logSettings(json, "Loaded settings: ");
                            String instanceId = ((SettingsRequest) controller.settingsRequest).instanceId;
                            SharedPreferences.Editor editor = ((Context) controller.context)
                                    .getSharedPreferences("com.google.firebase.crashlytics", 0).edit();
                            editor.putString("existing_instance_identifier", instanceId);
                            editor.apply();
                            ((AtomicReference) controller.settings).set(settings);
                            ((TaskCompletionSource) ((AtomicReference) controller.settingsTask).get()).trySetResult(settings);
                        }
                        return TaskUtil.forResult(null);
                    }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void updateContext(AudioContext audioContext) {
        MediaPlayer player = (MediaPlayer) second;
        // Reapplies the audio attributes on every update. Wake mode 1 is
        // PowerManager.PARTIAL_WAKE_LOCK and is requested with the application context, and only
        // when stayAwake is set.
        player.setAudioAttributes(audioContext.buildAttributes());
        if (audioContext.stayAwake) {
            Context context = ((WrappedPlayer) this.first).plugin.context;
            Context applicationContext = context.getApplicationContext();
            player.setWakeMode(applicationContext, 1);
        }
    }

    @Override
    public void setOnImageAvailableListener(ImageAvailableListener listener, Executor executor) {
        ((ImageReaderWrapper) first).setOnImageAvailableListener(new ListenerAdapter(this, listener, 4), executor);
    }

    @Override
    public boolean isLiveStream() {
        // A null duration (unknown) or a zero duration both count as a live stream.
        Integer duration = getDuration();
        return duration == null || duration.intValue() == 0;
    }

    @Override
    public void onComplete(Task task) {
        ((Map) ((SessionHolder) second).second).remove((TaskCompletionSource) first);
    }

    @Override
    public void setRate(float rate) {
        MediaPlayer player = (MediaPlayer) second;
        // Changes only the speed in the current playback params. On MediaPlayer, setting a
        // non-zero speed this way also starts playback, which start relies on.
        player.setPlaybackParams(player.getPlaybackParams().setSpeed(rate));
    }

    @Override
    public int getMaxImages() {
        return ((ImageReaderWrapper) first).getMaxImages();
    }

    /**
     * Kind 19 drops the node's current request only if it is still the same failed request, so a
     * late failure cannot clear a newer request. Other kinds report the failure to the image
     * pipeline unless the request was aborted.
     */
    @Override
    public void onFailure(Throwable error) {
        switch (kind) {
            case 19:
                {
                    Threading.checkMainThread();
                    ProcessingRequest request = (ProcessingRequest) this.first;
                    CaptureNode node = (CaptureNode) second;
                    if (request == (ProcessingRequest) node.request) {
                        Logger.debug("CaptureNode", "request aborted, id=" + ((ProcessingRequest) node.request).requestId);
                        SessionHolder inputEdge = (SessionHolder) node.inputEdge;
                        if (inputEdge != null) {
                            inputEdge.second = null;
                        }
                        node.request = null;
                    }
                    return;
                }
            default:
                {
                    TakePictureManager manager = (TakePictureManager) second;
                    SessionHolder submission = (SessionHolder) this.first;
                    if (!((RequestWithCallback) submission.second).isAborted) {
                        // The request id comes from the first capture config's tag map and is -1
                        // when the tag is absent.
                        Object configId = ((CaptureConfig) ((ArrayList) submission.first).get(0)).tagBundle.tagMap
                                .get("CAPTURE_CONFIG_ID_KEY");
                        int requestId;
                        if (configId == null) {
                            requestId = -1;
                        } else {
                            requestId = (Integer) configId;
                        }
                        // ImageCaptureException errors are forwarded as they are; any other error
                        // is wrapped with code 2 and a submit-failure message. Both
                        // checkMainThread calls require the main thread before the error edge is
                        // used.
                        if (error instanceof ImageCaptureException) {
                            ImagePipeline pipeline = manager.imagePipeline;
                            ImageCaptureException exception = (ImageCaptureException) error;
                            CaptureError captureError = new CaptureError(requestId, exception);
                            Threading.checkMainThread();
                            ((CaptureNodeInput) pipeline.captureInput).errorEdge.accept(captureError);
                        } else {
                            ImagePipeline pipeline = manager.imagePipeline;
                            ImageCaptureException exception = new ImageCaptureException(2,
                                    "Failed to submit capture request", error);
                            CaptureError captureError = new CaptureError(requestId, exception);
                            Threading.checkMainThread();
                            ((CaptureNodeInput) pipeline.captureInput).errorEdge.accept(captureError);
                        }
                        // Advances the request queue after reporting, so one failed capture does
                        // not stall the requests behind it.
                        manager.requestQueue.issueNextRequest();
                    }
                    return;
                }
        }
    }

    @Override
    public void onSuccess(Object result) {
        switch (kind) {
            case 19:
                {
                    return;
                }
            default:
                {
                    ((TakePictureManager) second).requestQueue.issueNextRequest();
                    return;
                }
        }
    }

    @Override
    public ImageProxy acquireNextImage() {
        return wrapImage(((ImageReaderWrapper) first).acquireNextImage());
    }

    @Override
    public void pause() {
        ((MediaPlayer) second).pause();
    }

    @Override
    public Integer getCurrentPosition() {
        return ((MediaPlayer) second).getCurrentPosition();
    }

    /**
     * Kind 3: opens the file in append mode only when the stored modes contain APPEND, otherwise
     * it truncates. It copies the input in 8192-byte chunks until read returns -1, and the closer
     * closes the output stream on both the success and failure paths.
     */
    public void writeFrom(InputStream input) {
        Objects.requireNonNull(input);
        Closer closer = new Closer(Closer.SUPPRESSOR);
        try {
            OutputStream output = new FileOutputStream((File) first,
                    ((ImmutableSet) second).contains(FileWriteMode.APPEND));
            closer.stack.addFirst(output);
            int bufferSize = ByteStreams.BUFFER_SIZE;
            byte[] buffer = new byte[8192];
            while (true) {
                int read = input.read(buffer);
                if (read == -1) {
                    break;
                }
                output.write(buffer, 0, read);
            }
            output.flush();
        } catch (Throwable e) {
            // The closer records the throwable so errors from closing become suppressed instead of
            // replacing it. Unchecked throwables are rethrown as they are and checked ones are
            // wrapped in RuntimeException.
            try {
                closer.thrown = e;
                Throwables.throwIfUnchecked(e);
                throw new RuntimeException(e);
            } finally {
                closer.close();
            }
        }
        closer.close();
    }

    @Override
    public void release() {
        MediaPlayer player = (MediaPlayer) second;
        // Resets before release so playback stops and the player leaves its current state before
        // its resources are freed.
        player.reset();
        player.release();
    }

    @Override
    public void reset() {
        ((MediaPlayer) second).reset();
    }

    public boolean contains(WorkGenerationalId id) {
        boolean containsKey;
        synchronized (second) {
            containsKey = ((StartStopTokens) first).contains(id);
        }
        return containsKey;
    }

    @Override
    public void start() {
        // Starts playback by reapplying the wrapped player's stored rate, so playback resumes at
        // that speed.
        setRate(((WrappedPlayer) first).rate);
    }

    /**
     * Creates an empty marker file named by first in the files directory. An existing file makes
     * createNewFile return false without an error, and an IOException is logged, not thrown.
     */
    public void createMarker() {
        String markerName = (String) this.first;
        try {
            ReportStore fileStore = (ReportStore) second;
            new File((File) fileStore.filesDir, markerName).createNewFile();
        } catch (IOException e) {
            Log.e("FirebaseCrashlytics", "Error creating marker: ".concat(markerName), e);
        }
    }

    @Override
    public String toString() {
        switch (kind) {
            case 3:
                {
                    String fileText = String.valueOf((File) first);
                    String modesText = String.valueOf((ImmutableSet) second);
                    // 20 is the combined length of the literal parts: "Files.asByteSink(" is 17
                    // characters, ", " is 2 and ")" is 1, so the builder never grows.
                    int prefixLength = fileText.length() + 20;
                    int capacity = modesText.length() + prefixLength;
                    return new StringBuilder(capacity).append("Files.asByteSink(").append(fileText).append(", ")
                            .append(modesText).append(")").toString();
                }
            default:
                return super.toString();
        }
    }

    /**
     * Second holds the processing request waiting for an image. Its tag key, paired with its first
     * stage id, becomes the image's tag bundle, and second is then cleared so only one acquired
     * image carries those tags. A null image returns null and keeps the pending request.
     */
    public SettableImageProxy wrapImage(ImageProxy image) {
        if (image == null) {
            return null;
        }
        TagBundle tagBundle;
        if ((ProcessingRequest) second == null) {
            tagBundle = TagBundle.EMPTY;
        } else {
            ProcessingRequest request = (ProcessingRequest) second;
            Pair pair = new Pair<>(request.tagBundleKey, request.stageIds.get(0));
            TagBundle empty = TagBundle.EMPTY;
            ArrayMap map = new ArrayMap<>();
            map.put((String) pair.first, pair.second);
            tagBundle = new TagBundle(map);
        }
        second = null;
        return new SettableImageProxy(image, new Size(image.getWidth(), image.getHeight()),
                new ImageInfoWrapper(new CaptureResultInfo(null, tagBundle, image.getImageInfo().getTimestamp())));
    }

    public String getKeyAlias() {
        // The default Context constructor uses this value as its key store alias, so each package
        // gets its own key.
        return ((Context) second).getPackageName() + ".FlutterSecureStoragePluginKey";
    }

    /**
     * Kind 29: keeps one SoundPool per distinct AudioAttributes, each with up to 32 streams, and
     * reuses an existing pool for attributes it has already seen.
     */
    public void ensureSoundPool(AudioContext audioContext) {
        AudioAttributes attributes = audioContext.buildAttributes();
        HashMap pools = (HashMap) second;
        if (!pools.containsKey(attributes)) {
            SoundPool pool = new SoundPool.Builder().setAudioAttributes(attributes).setMaxStreams(32).build();
            ((AudioLogger) first).log("Create SoundPool with " + attributes);
            SoundPoolWrapper wrapper = new SoundPoolWrapper(pool);
            pool.setOnLoadCompleteListener(new LoadCompleteListener(this, wrapper));
            pools.put(attributes, wrapper);
        }
    }

    public AlgorithmParameterSpec getAlgorithmParameterSpec() {
        // A null spec makes the cipher use the parameters implied by its transformation.
        return null;
    }

    public Cipher getCipher() throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException {
        // The transformation matches the ECB mode and PKCS1 padding set in buildKeyGenSpec, and
        // the provider is named explicitly.
        return Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidKeyStoreBCWorkaround");
    }

    public SessionHolder(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Same as the three-argument constructor with the first two arguments in the opposite order;
     * the boolean only selects this overload and is not stored.
     */
    public SessionHolder(Object second, Object first, int kind, boolean swapped) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Fills both slots by kind: 11 gets a lock and an insertion-ordered map, 13 the empty
     * availability cache and the service checker, 17 two counters, and any other kind two
     * synchronized weak-key maps whose entries can vanish once their keys are no longer
     * referenced.
     */
    public SessionHolder(int kind) {
        this.kind = kind;
        switch (kind) {
            case 11:
                first = new ReentrantLock();
                second = new LinkedHashMap<>();
                return;
            case 13:
                {
                    GoogleApiAvailabilityLight checker = GoogleApiAvailabilityLight.getInstance();
                    first = new SparseIntArray();
                    second = checker;
                    return;
                }
            case 17:
                first = new AtomicInteger();
                second = new AtomicInteger();
                return;
            default:
                first = Collections.synchronizedMap(new WeakHashMap<>());
                second = Collections.synchronizedMap(new WeakHashMap<>());
                return;
        }
    }

    /**
     * Kind 9: the completion listener for one task source; onComplete removes that source from the
     * owner's second map.
     */
    public SessionHolder(SessionHolder owner, TaskCompletionSource source) {
        kind = 9;
        this.first = source;
        Objects.requireNonNull(owner);
        second = owner;
    }

    public SessionHolder(String name, TaskUtil taskUtil, Component component) {
        kind = 5;
        second = name;
        this.first = taskUtil;
    }

    /**
     * Kind 28: every MediaPlayer listener is installed before the player is stored, so no event
     * can arrive without a listener. The initial audio attributes come from the wrapped player's
     * context.
     */
    public SessionHolder(WrappedPlayer wrappedPlayer) {
        kind = 28;
        this.first = wrappedPlayer;
        MediaPlayer player = new MediaPlayer();
        player.setOnPreparedListener(new PreparedListener(wrappedPlayer));
        player.setOnCompletionListener(new CompletionListener(wrappedPlayer));
        player.setOnSeekCompleteListener(new SeekCompleteListener(wrappedPlayer));
        player.setOnErrorListener(new ErrorListener(wrappedPlayer));
        player.setOnBufferingUpdateListener(new BufferingUpdateListener(wrappedPlayer));
        player.setAudioAttributes(wrappedPlayer.audioContext.buildAttributes());
        second = player;
    }

    /**
     * Builds the context-based roles. Kind 12 stores resources and their package, kind 23 the
     * context and a typeface, and any other kind makes sure an RSA key pair exists under the
     * package-derived alias. Checked exceptions escape through sneakyThrow.
     */
    public SessionHolder(Context context, int kind) {
        try {
            this.kind = kind;
            switch (kind) {
                case 12:
                    {
                        Preconditions.checkNotNull(context);
                        Resources resources = context.getResources();
                        this.first = resources;
                        // The package name is taken from one fixed resource of the app, so
                        // getString looks up names in the package that owns that resource.
                        second = resources.getResourcePackageName(2131755059);
                        return;
                    }
                case 23:
                    {
                        this.first = context;
                        Typeface typeface;
                        // A custom font is only tried on API 26 and later; any throwable while
                        // loading it falls back to the default typeface.
                        if (Build.VERSION.SDK_INT >= 26) {
                            try {
                                typeface = (Typeface) FontLoader.load(context.getResources());
                            } catch (Throwable e) {
                                typeface = Typeface.DEFAULT;
                            }
                        } else {
                            typeface = Typeface.DEFAULT;
                        }
                        second = typeface;
                        return;
                    }
                default:
                    {
                        second = context;
                        String alias = getKeyAlias();
                        this.first = alias;
                        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                        keyStore.load(null);
                        // The key pair is generated only when the alias has no entry yet, so later
                        // constructions reuse the existing key.
                        if (keyStore.getKey(alias, null) == null) {
                            // Key generation runs under an English locale, then the previous one is restored
                            Locale locale = Locale.getDefault();
                            try {
                                setLocale(Locale.ENGLISH);
                                Calendar start = Calendar.getInstance();
                                Calendar end = Calendar.getInstance();
                                // Calendar field 1 is YEAR, so the certificate is valid for 25
                                // years from now.
                                end.add(1, 25);
                                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                                generator.initialize(buildKeyGenSpec(start, end));
                                generator.generateKeyPair();
                            } finally {
                                setLocale(locale);
                            }
                        }
                        return;
                    }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public SessionHolder(Processor processor, WorkManagerTaskExecutor workTaskExecutor) {
        kind = 26;
        this.first = processor;
        second = workTaskExecutor;
    }

    public SessionHolder(ImageReaderWrapper imageReader) {
        kind = 20;
        // Kind 20: second starts as null, meaning no request is waiting, so images are tagged with
        // the empty bundle until a request is stored.
        this.first = imageReader;
    }

    public SessionHolder(StartStopTokens tokens) {
        kind = 25;
        this.first = tokens;
        // A private lock object that only the token methods synchronize on.
        second = new Object();
    }

    public SessionHolder(PipeConfig config, PipeComponent component) {
        kind = 2;
        this.first = config;
        second = component;
    }

    public SessionHolder(ValueProvider cameraManager, Threads threads) {
        kind = 0;
        this.first = cameraManager;
        second = threads;
    }

    public SessionHolder(WorkManagerTaskExecutor workTaskExecutor, Component component, DefaultGlyphChecker glyphChecker) {
        kind = 24;
        this.first = workTaskExecutor;
        second = glyphChecker;
    }

    public SessionHolder(FormatConfig config) {
        kind = 22;
        FormatDefaults defaults = FormatDefaults.DEFAULT;
        this.first = config;
        // Kind 22: second is fixed to the empty module singleton.
        second = EmptyModule.INSTANCE;
    }

    public SessionHolder(AudioLogger logger) {
        kind = 29;
        this.first = logger;
        // Starts the per-attributes pool map that ensureSoundPool fills.
        second = new HashMap<>();
    }

    public SessionHolder(Matcher matcher, String input) {
        kind = 1;
        // Kind 1 keeps only the matcher; the input string is not stored.
        this.first = matcher;
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
