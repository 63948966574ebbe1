/*
 * Exercises the day band widget of MagWidgetProvider under Robolectric through the shadow
 * AppWidgetManager. Each test writes a JSON manifest of band files into the HomeWidgetPreferences
 * store, places the widget and reads back what the host shows. Band files are raw-deflated JSON
 * drawing ops, and the bitmap's shadow description lists the path points drawn, so mark(n) tells
 * which file was rendered. Tests cover the placeholder, picking the frame due now, capsule layout
 * and taps, stepping to another day and the alarm that brings it back, and unreadable files.
 */
package com.solriza.planitlive;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import app.photo.DayBandWidget;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The day band widget as the host places it (default size 320 x 300 dp, density 1). */
@RunWith(RobolectricTestRunner.class)
public class DayBandWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The widget reads its manifest from this preferences file under the key
     * planitlive_widget_mag_manifest.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("HomeWidgetPreferences", 0);
    private final ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
    /** What the widget's bitmap holds with nothing but the background and the placeholder text. */
    private static final String NO_BAND = "Bitmap (320 x 300)";

    /** A raw-deflated band file of the widget's size: a path to (mark, mark), a capsule linking tm=5. */
    private static byte[] band(int mark) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Deflater(9, true) writes raw deflate at level 9 with no zlib header or checksum. The
        // link rectangle runs from (10, 20) to (110, 60).
        try (DeflaterOutputStream out = new DeflaterOutputStream(bytes, new Deflater(9, true))) {
            out.write(("{\"w\":320,\"h\":300,\"ops\":[[\"path\",[[\"M\",0,0],[\"L\"," + mark + "," + mark
                + "]],[4294901760]],[\"link\",10,20,110,60,\"planit://band?tm=5\"]]}").getBytes(UTF_8));
        }
        return bytes.toByteArray();
    }

    private String file(String name, byte[] data) throws Exception {
        File f = new File(app.getFilesDir(), name);
        Files.write(f.toPath(), data);
        return f.getPath();
    }

    private int place(String manifest) {
        prefs.edit().putString("planitlive_widget_mag_manifest", manifest).commit();
        // commit writes synchronously, so the manifest is in place before createWidget triggers
        // the provider's update.
        return host.createWidget(MagWidgetProvider.class, R.layout.mag_widget);
    }

    private String drawn(int id) {
        ImageView image = host.getViewFor(id).findViewById(R.id.widgetImage);
        return shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getDescription();
    }

    private static String mark(int mark) {
        // The shadow describes a line-to point as, for example, Point(1.0,1.0,LINE_TO) for
        // mark(1), which tells band 1 from band 2.
        return "Point(" + mark + ".0," + mark + ".0,LINE_TO)";
    }

    private void click(int id, int viewId) {
        View root = host.getViewFor(id);
        (viewId == R.id.tcRoot ? ((ViewGroup) root.findViewById(R.id.capsuleOverlay)).getChildAt(0) : root.findViewById(viewId)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withNoManifestThePlaceholderIsDrawnAndATapOpensTheConsentScreen() {
        // With no manifest stored, the widget falls back to the placeholder, hides the date pin,
        // and a background tap leads to the consent screen.
        int id = host.createWidget(MagWidgetProvider.class, R.layout.mag_widget);
        assertEquals(NO_BAND, drawn(id));
        assertEquals(View.INVISIBLE, host.getViewFor(id).findViewById(R.id.datePinButton).getVisibility());
        click(id, android.R.id.background);
        assertEquals(PrivacyConsentActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theFrameDueNowIsDrawnWithItsCapsule() throws Exception {
        // The frame at t 0 is due, and the later one is not, which the absence of mark(2)
        // confirms.
        int id = place("{\"frames\":[{\"t\":0,\"p\":\"" + file("a", band(1)) + "\"},{\"t\":4102444800000,\"p\":\""
            + file("b", band(2)) + "\"}]}");
        assertTrue(drawn(id).contains(mark(1)));
        assertTrue(!drawn(id).contains(mark(2)));
        View capsule = ((ViewGroup) host.getViewFor(id).findViewById(R.id.capsuleOverlay)).getChildAt(0);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) capsule.getLayoutParams();
        // At density 1 the link rectangle becomes left 10, top 20, width 110 minus 10 = 100 and
        // height 60 minus 20 = 40.
        assertEquals(Arrays.asList(10, 20, 100, 40), Arrays.asList(lp.leftMargin, lp.topMargin, lp.width, lp.height));

        // The list goes away: the placeholder is reapplied onto the shown views, with no capsules left.
        prefs.edit().remove("planitlive_widget_mag_manifest").commit();
        // onUpdate is called directly so the provider re-renders the existing views without the
        // manifest.
        new MagWidgetProvider().onUpdate(app, AppWidgetManager.getInstance(app), new int[] {id});
        assertEquals(NO_BAND, drawn(id));
        assertEquals(0, ((ViewGroup) host.getViewFor(id).findViewById(R.id.capsuleOverlay)).getChildCount());
    }

    @Test
    public void aDayStepShowsThatDaysBandUntilTenMinutesPass() throws Exception {
        int id = place("{\"frames\":[{\"t\":0,\"p\":\"" + file("now", band(1)) + "\"}],\"days\":[{\"d\":\""
            + DayBandWidget.Companion.dayKeyForOffset(1) + "\",\"p\":\"" + file("day", band(2)) + "\"}]}");
        click(id, R.id.datePinButton);
        assertTrue(drawn(id).contains(mark(2)));
        assertEquals(View.INVISIBLE, host.getViewFor(id).findViewById(R.id.datePinButton).getVisibility());
        assertEquals(View.VISIBLE, host.getViewFor(id).findViewById(R.id.todayButton).getVisibility());

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // The return alarm is set more than 600000 ms, ten minutes, ahead of elapsed realtime.
        assertTrue(alarm.getTriggerAtMs() - SystemClock.elapsedRealtime() > 600_000);
        // Ten minutes pass (the widget reads the wall clock), then the alarm fires.
        prefs.edit().putLong("planitlive_widget_mag_day_at", System.currentTimeMillis() - 600_000).commit();
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(drawn(id).contains(mark(1)));
    }

    @Test
    public void aCapsuleTapOnAKnownStopSelectsItAndASecondTapClearsIt() throws Exception {
        int id = place("{\"frames\":[{\"t\":0,\"p\":\"" + file("now", band(1)) + "\"}],\"events\":[{\"t\":5,\"p\":\""
            + file("stop", band(3)) + "\"}]}");
        click(id, R.id.tcRoot);
        assertTrue(drawn(id).contains(mark(3)));
        click(id, R.id.tcRoot);
        assertTrue(drawn(id).contains(mark(1)));
    }

    @Test
    public void aTruncatedOrMissingBandFallsBackToThePlaceholder() throws Exception {
        byte[] whole = band(1);
        // Half of the deflated bytes cannot be read back, and a path to no file fails too; both
        // fall back to the placeholder.
        String truncated = file("cut", Arrays.copyOf(whole, whole.length / 2));
        assertEquals(NO_BAND, drawn(place("{\"frames\":[{\"t\":0,\"p\":\"" + truncated + "\"}]}")));
        assertEquals(NO_BAND, drawn(place("{\"frames\":[{\"t\":0,\"p\":\"/no/such/band\"}]}")));
    }
}
