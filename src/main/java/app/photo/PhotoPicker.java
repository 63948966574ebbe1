package app.photo;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import kotlin.io.CloseableKt;

import io.flutter.plugin.common.MethodChannel;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.io.ByteStreamsKt;

/**
 * Opens the system photo chooser and reads the picked image.
 */
public final class PhotoPicker {

    public final Activity activity;

    /**
     * Non-null while a pick is outstanding; pick refuses new calls with BUSY until it is cleared
     * again.
     */
    public MethodChannel.Result pendingResult;

    public PhotoPicker(Activity activity) {
        this.activity = activity;
    }

    /**
     * Opens the chooser with the given request code; only one pick may be
     * open at a time.
     */
    public final void pick(int requestCode, MethodChannel.Result result) {
        // Checked before storing the new result, so a second caller never replaces the result of
        // the open pick.
        if (pendingResult != null) {
            result.error("BUSY", "A photo pick is already open", null);
            return;
        }
        pendingResult = result;

        List<Intent> pickIntents;
        // Only this request code offers the gallery picker; any other code gets a single document
        // browser that accepts every MIME type.
        if (requestCode == 23073) {
            // The gallery picker first, then a document browser limited to
            // images.
            Intent openDocument = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            openDocument.addCategory(Intent.CATEGORY_OPENABLE);
            openDocument.setType("*/*");
            openDocument.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {"image/*"});
            pickIntents = Arrays.asList(
                    new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                    openDocument);
        } else {
            Intent openDocument = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            openDocument.addCategory(Intent.CATEGORY_OPENABLE);
            openDocument.setType("*/*");
            pickIntents = Collections.singletonList(openDocument);
        }

        // Intents are tried in list order and the first one that starts wins, so the gallery is
        // preferred over the document browser.
        for (Intent intent : pickIntents) {
            try {
                activity.startActivityForResult(intent, requestCode);
                return;
            } catch (ActivityNotFoundException e) {
                // Try the next flavor.
            }
        }
        // Cleared before replying so that a later pick is not rejected as busy.
        pendingResult = null;
        result.error("NO_PICKER", "No app can pick a photo", null);
    }

    /**
     * The picked image's raw bytes, untouched.
     */
    public final byte[] readImageBytes(Uri uri) throws IOException {
        // Whether location metadata in the picked file is readable.
        boolean mediaLocation =
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                        && activity.checkSelfPermission(Manifest.permission.ACCESS_MEDIA_LOCATION)
                                == PackageManager.PERMISSION_GRANTED;
        // With the permission, the original is asked for, so its location metadata is not redacted.
        InputStream stream = activity.getContentResolver().openInputStream(mediaLocation ? MediaStore.setRequireOriginal(uri) : uri);
        // A null stream becomes IllegalStateException rather than an IOException.
        if (stream == null) {
            throw new IllegalStateException("Cannot open " + uri);
        }
        byte[] bytes;
        try {
            bytes = ByteStreamsKt.readBytes(stream);
        } catch (Throwable e) {
            CloseableKt.closeFinally(stream, e);
            throw e;
        }
        stream.close();
        Log.i("ExifPhotoPick", "read " + uri + " (" + bytes.length + " B, mediaLocation=" + mediaLocation + ")");
        return bytes;
    }
}
