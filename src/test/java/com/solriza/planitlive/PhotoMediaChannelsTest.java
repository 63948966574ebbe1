/*
 * Exercises the app's platform channels for photo and file picking, lens info, overlay detection,
 * gallery saves and screen capture by calling them through the activity's Flutter engine the way
 * Dart would. Each call sends a method call on the DartExecutor and then drains the main looper,
 * so an answer the app posts back there is recorded in an Answer before the asserts read it.
 * Pickers are driven by delivering a result to the activity that started them. Saved media is read
 * back from the MediaStore provider registered in start().
 */
package com.solriza.planitlive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.SizeF;
import android.view.MotionEvent;
import com.android.providers.media.MediaProvider;
import io.flutter.embedding.engine.dart.DartExecutor;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;

@RunWith(RobolectricTestRunner.class)
public class PhotoMediaChannelsTest {
    MainActivity activity;
    DartExecutor dart;

    /**
     * Runs before every test, so each test gets a new activity and engine and a pick left waiting
     * in one test cannot make the next answer BUSY.
     */
    @Before
    public void start() {
        // The OS's MediaStore provider is not in Robolectric: its stand-in takes the "media" authority.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartExecutor();
    }

    Answer call(String channel, String method, Object arguments) {
        Answer answer = new Answer();
        dart.invokeMethod(channel, method, arguments, answer);
        // Without this idle, an answer posted to the main looper would still be queued and the
        // Answer would read as unanswered.
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    /** The picker the app opened answers with a uri whose content is given, or cancels. */
    void pickerAnswers(String content) {
        // Takes the latest intent started for a result, so a pick call must come first; otherwise
        // picker is null and receiveResult below throws.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        Intent data = null;
        if (content != null) {
            // The uri is keyed by the content's hash code, so a test can predict it and register a
            // different stream for a variant of the same uri, as the require-original case does.
            Uri uri = Uri.parse("content://picked/" + content.hashCode());
            shadowOf(activity.getContentResolver()).registerInputStream(uri,
                    new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));
            data = new Intent().setData(uri);
        }
        // Null content answers RESULT_CANCELED with no data; any other content answers RESULT_OK
        // carrying the registered uri.
        shadowOf(activity).receiveResult(picker.intent, content != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * While the first pickPhoto waits on its picker, even a different method on the same channel
     * is refused with BUSY, and the waiting call still gets the picked bytes afterwards.
     */
    @Test
    public void pickPhotoAnswersThePickedBytesAndOnePickIsOpenAtATime() {
        Answer first = call("planit/photo_pick", "pickPhoto", null);
        assertEquals("BUSY", call("planit/photo_pick", "pickFile", null).error);
        pickerAnswers("jpeg bytes");
        assertArrayEquals("jpeg bytes".getBytes(StandardCharsets.UTF_8), (byte[]) first.value);

        Answer cancelled = call("planit/photo_pick", "pickFile", null);
        // A cancelled pick answers success with a null value, not an error.
        pickerAnswers(null);
        assertTrue(cancelled.answered());
        assertNull(cancelled.error);
        assertNull(cancelled.value);

        // With media location granted, the original is read, its location not redacted.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_MEDIA_LOCATION);
        Answer original = call("planit/photo_pick", "pickPhoto", null);
        // Registered before the picker answers. pickerAnswers then puts "redacted" on the plain
        // uri, so the assert passes only if the app reads through the setRequireOriginal form.
        shadowOf(activity.getContentResolver()).registerInputStream(MediaStore.setRequireOriginal(Uri.parse("content://picked/" + "redacted".hashCode())),
                new ByteArrayInputStream("original".getBytes(StandardCharsets.UTF_8)));
        pickerAnswers("redacted");
        assertArrayEquals("original".getBytes(StandardCharsets.UTF_8), (byte[]) original.value);
    }

    @Test
    public void pickCsvAnswersTheFileText() {
        // The file channel keeps the same one-pick-at-a-time rule across its methods, and the CSV
        // comes back as a String with its newlines kept.
        Answer csv = call("planit/file_pick", "pickCsv", null);
        assertEquals("BUSY", call("planit/file_pick", "pickSalesFile", null).error);
        pickerAnswers("date,count\n2024-05-01,3\n");
        assertEquals("date,count\n2024-05-01,3\n", csv.value);
    }

    /**
     * Builds characteristics with one focal length and a sensor three quarters as tall as it is
     * wide; the expected equivalents below are computed from the width alone.
     */
    static CameraCharacteristics lens(int facing, float focalLength, float sensorWidth) {
        CameraCharacteristics chars = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(chars);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        shadow.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, new int[] {CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE});
        shadow.set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, new float[] {focalLength});
        shadow.set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, new SizeF(sensorWidth, sensorWidth * 0.75f));
        return chars;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void getLensInfoListsEachBackLensOnceWithTheMainLensEquivalent() {
        CameraManager cameras = activity.getSystemService(CameraManager.class);
        // Cameras 0 and 2 face back and 1 faces front and is left out; 3 repeats camera 0's focal
        // length and sensor, so it is not listed.
        shadowOf(cameras).addCamera("0", lens(CameraCharacteristics.LENS_FACING_BACK, 4.25f, 6.4f));
        shadowOf(cameras).addCamera("1", lens(CameraCharacteristics.LENS_FACING_FRONT, 2.2f, 3.6f));
        shadowOf(cameras).addCamera("2", lens(CameraCharacteristics.LENS_FACING_BACK, 9f, 5.6f));
        // The main lens again under another id: same sensor, not listed twice.
        shadowOf(cameras).addCamera("3", lens(CameraCharacteristics.LENS_FACING_BACK, 4.25f, 6.4f));

        // The second scan shows that a repeated call returns the same two entries and does not add
        // to an earlier result.
        for (int scan = 0; scan < 2; scan++) {
            List<Map<String, Object>> lenses = (List<Map<String, Object>>) call("planit/lens_info", "getLensInfo", null).value;
            assertEquals(2, lenses.size());
            assertEquals("0", lenses.get(0).get("id"));
            assertEquals("2", lenses.get(1).get("id"));
            // Worked: 9 × 36 / 5.6 ≈ 57.86 for the second back lens, and every entry also carries
            // the main lens's 4.25 × 36 / 6.4 ≈ 23.91.
            assertEquals(9 * 36 / 5.6, (Double) lenses.get(1).get("focalLength35"), 1e-3);
            for (Map<String, Object> lens : lenses) {
                assertEquals(4.25 * 36 / 6.4, (Double) lens.get("mainFocalLength35"), 1e-3);
            }
        }
    }

    /**
     * Builds a one-finger ACTION_DOWN at (10, 10); only the flags argument, the last one passed to
     * obtain, varies between calls.
     */
    static MotionEvent touch(int flags) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.toolType = MotionEvent.TOOL_TYPE_FINGER;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = 10;
        coords.y = 10;
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, new MotionEvent.PointerProperties[] {properties},
                new MotionEvent.PointerCoords[] {coords}, 0, 0, 1f, 1f, 0, 0, 0x1002, flags);
    }

    @Test
    public void isObscuredFollowsTheLastTouch() {
        // The answer follows the flags of the last dispatched touch: false before any touch, true
        // after a flagged one, false again after an unflagged one.
        assertEquals(false, call("planit/overlay", "isObscured", null).value);
        activity.dispatchTouchEvent(touch(MotionEvent.FLAG_WINDOW_IS_OBSCURED));
        assertEquals(true, call("planit/overlay", "isObscured", null).value);
        activity.dispatchTouchEvent(touch(0));
        assertEquals(false, call("planit/overlay", "isObscured", null).value);
    }

    /** The one row of a MediaStore collection: its display name and the bytes the stand-in holds. */
    String[] savedRow(Uri collection) throws Exception {
        try (Cursor row = activity.getContentResolver().query(collection,
                new String[] {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.IS_PENDING},
                null, null, null)) {
            // Exactly one row is expected, and IS_PENDING must be 0, so the save has left its
            // pending state by the time the call answered.
            assertEquals(1, row.getCount());
            row.moveToFirst();
            assertEquals(0, row.getInt(2));
            // The content is read through the row's id appended to the collection uri.
            try (InputStream in = activity.getContentResolver().openInputStream(ContentUris.withAppendedId(collection, row.getLong(0)))) {
                return new String[] {row.getString(1), new String(in.readAllBytes(), StandardCharsets.UTF_8)};
            }
        }
    }

    @Test
    public void saveImageToGalleryWritesTheBytesToMediaStore() throws Exception {
        // Empty bytes answer false and nothing is written, so savedRow below still finds only one
        // row.
        assertEquals(false, call("planit/media", "saveImageToGallery", Map.of("bytes", new byte[0])).value);
        assertEquals(true, call("planit/media", "saveImageToGallery",
                Map.of("bytes", "png bytes".getBytes(StandardCharsets.UTF_8), "fileName", "moonrise")).value);
        // The fileName "moonrise" gets the .png extension in the display name.
        assertArrayEquals(new String[] {"moonrise.png", "png bytes"}, savedRow(MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
    }

    @Test
    public void saveVideoToGalleryCopiesTheFile() throws Exception {
        File video = new File(activity.getCacheDir(), "take.mp4");
        Files.write(video.toPath(), "mp4 bytes".getBytes(StandardCharsets.UTF_8));
        // A path that does not exist answers false; the real file is then copied, and "take"
        // becomes take.mp4.
        assertEquals(false, call("planit/media", "saveVideoToGallery", Map.of("path", video.getPath() + ".missing")).value);
        assertEquals(true, call("planit/media", "saveVideoToGallery", Map.of("path", video.getPath(), "fileName", "take")).value);
        assertArrayEquals(new String[] {"take.mp4", "mp4 bytes"}, savedRow(MediaStore.Video.Media.EXTERNAL_CONTENT_URI));
    }

    @Test
    public void captureScreenAnswersPngBytes() throws Exception {
        Answer capture = call("planit/media", "captureScreen", null);
        // PixelCopy answers on its own thread, then on the main one.
        for (int i = 0; i < 500 && !capture.answered(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        byte[] png = (byte[]) capture.value;
        // Bytes 1 to 3 of any PNG file spell "PNG" in the signature, so this checks the format
        // without decoding the image.
        assertEquals("PNG", new String(png, 1, 3, StandardCharsets.US_ASCII));
    }
}
