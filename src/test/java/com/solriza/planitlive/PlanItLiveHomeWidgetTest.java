/*
 * Drives the home-screen widget provider through Robolectric's widget host. Placing a widget runs
 * an update that draws the chosen day onto a bitmap shown in an ImageView, and clicks on the
 * arrows step the selected day. Day texts, the selected offset with its time, and a theme are read
 * from the HomeWidgetPreferences store, which the tests write directly before placing or
 * refreshing. The TextCanvas shadow records every drawn string with its paint colour in the
 * bitmap's description, so the tests check what was drawn by substring.
 */
package com.solriza.planitlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.TextView;
import java.time.Instant;
import java.util.Calendar;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowBitmap;
import org.robolectric.shadows.ShadowLegacyCanvas;

/**
 * Installs TextCanvas as the Canvas shadow for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlanItLiveHomeWidgetTest.TextCanvas.class)
public class PlanItLiveHomeWidgetTest {
    /** The legacy canvas, also writing drawn text into its bitmap's description. */
    @Implements(value = Canvas.class, isInAndroidSdk = false)
    public static class TextCanvas extends ShadowLegacyCanvas {
        @Implementation
        @Override
        protected void drawText(String text, float x, float y, Paint paint) {
            // Appends, for example, "text:Today@ffff0000" for opaque red. Super is not called, so
            // this entry replaces what the legacy shadow records for text.
            appendDescription("text:" + text + "@" + Integer.toHexString(paint.getColor()));
        }
    }

    private static final String TEXTS = "planitlive_home_widget_day_texts";
    private static final String OFFSET = "planitlive_home_widget_selected_offset";
    /**
     * These fields are built per test instance, each against that test's application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
    private final SharedPreferences prefs = app.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE);

    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, offset);
        // Formats the date offset days from now as yyyy-MM-dd with US digits; offset 1 on 31
        // December gives the next year's 01-01, because Calendar carries the roll-over.
        return String.format(Locale.US, "%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    /** Stored texts for today and tomorrow, titled "Today" and "Tomorrow". */
    private void storeTexts() {
        // Keys are dates and values are four-element arrays whose second element is the title
        // drawn; commit() writes synchronously, so the provider sees the texts at once.
        prefs.edit().putString(TEXTS, "{\"" + day(0) + "\":[null,\"Today\",\"01\",\"s\"],\"" + day(1) + "\":[\"k\",\"Tomorrow\",\"02\",\"s\"]}").commit();
    }

    private int place() {
        // Creating the widget through the host runs the provider's update, so the drawn bitmap
        // exists when this returns.
        return host.createWidget(PlanItLiveHomeWidgetProvider.class, R.layout.planitlive_home_widget);
    }

    private Bitmap drawn(int widget) {
        return ((BitmapDrawable) ((ImageView) host.getViewFor(widget).findViewById(R.id.planitlive_home_widget_drawn)).getDrawable()).getBitmap();
    }

    private String drawing(int widget) {
        return ((ShadowBitmap) Shadow.extract(drawn(widget))).getDescription();
    }

    private void click(int widget, int view) {
        host.getViewFor(widget).findViewById(view).performClick();
        // The idle lets the broadcast and redraw that the click sets off finish before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int color(int widget, int view) {
        // The tests read colour 0 on an arrow that has no day to step to.
        return ((TextView) host.getViewFor(widget).findViewById(view)).getCurrentTextColor();
    }

    /** The activity that a tap on the widget starts. */
    private Intent tap(int widget) {
        click(widget, android.R.id.background);
        // Null if the tap started no activity.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void updateDrawsTodayAndAStoredDayText() {
        int widget = place();
        Bitmap bitmap = drawn(widget);
        float density = app.getResources().getDisplayMetrics().density;
        // 320 by 150 dp scaled by density and rounded, for example 640 by 300 pixels at density 2.
        assertEquals(Math.round(320 * density), bitmap.getWidth());
        assertEquals(Math.round(150 * density), bitmap.getHeight());
        String drawing = drawing(widget);
        assertTrue(drawing, drawing.contains("planitlive_home_widget_moon"));
        // substring(8) is the two-digit day of the month from the yyyy-MM-dd string.
        assertTrue(drawing, drawing.contains("text:" + day(0).substring(8)));
        assertEquals(PrivacyConsentActivity.class.getName(), tap(widget).getComponent().getClassName());
        // The refresh after midnight.
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DAY_OF_YEAR, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 5);
        midnight.set(Calendar.MILLISECOND, 0);
        // Expected alarm: tomorrow at 00:00:05 local time.
        assertEquals(midnight.getTimeInMillis(), shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().getTriggerAtMs());

        storeTexts();
        prefs.edit().putString("planitlive_home_widget_theme", "{\"light\":1,\"background\":-724502,\"text\":-14540254}").commit();
        // The refresh broadcast is explicit to the app's package, and the idle runs the redraw
        // with the stored texts and the light theme.
        app.sendBroadcast(new Intent("com.solriza.planitlive.widget.REFRESH").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(drawing(widget).contains("text:Today"));
        // The percent in the light theme's text colour.
        assertTrue(drawing(widget).contains("%@ff222222"));
    }

    /**
     * The provider class is listed for instrumentation so that the clock it reads follows the time
     * set through SystemClock.
     */
    @Test
    @Config(instrumentedPackages = "com.solriza.planitlive.PlanItLiveHomeWidgetProvider")
    public void aHalfMoonIsNamedAQuarter() {
        SystemClock.setCurrentTimeMillis(Instant.parse("2024-01-18T03:53:00Z").toEpochMilli());
        String drawing = drawing(place());
        assertTrue(drawing, drawing.contains("text:First Quarter"));
    }

    @Test
    public void nextAndPreviousStepAndStopWhereNoDayTextExists() {
        storeTexts();
        int widget = place();
        // Today has no stored day before it, so the previous arrow reads colour 0, its click
        // changes nothing, and offset 0 leaves the key absent rather than stored as 0.
        assertEquals(0, color(widget, R.id.planitlive_home_widget_prev));
        click(widget, R.id.planitlive_home_widget_prev);
        assertFalse(prefs.contains(OFFSET));

        click(widget, R.id.planitlive_home_widget_next);
        assertEquals(1, prefs.getInt(OFFSET, 0));
        assertTrue(drawing(widget).contains("text:Tomorrow"));
        assertTrue(tap(widget).getData().toString().startsWith("planitlive://open?v=2&tm="));
        // Tomorrow is the last stored day, so next reads colour 0 and a further click keeps the
        // offset at 1.
        assertEquals(0, color(widget, R.id.planitlive_home_widget_next));
        click(widget, R.id.planitlive_home_widget_next);
        assertEquals(1, prefs.getInt(OFFSET, 0));

        click(widget, R.id.planitlive_home_widget_prev);
        // Stepping back to today removes the offset key again.
        assertFalse(prefs.contains(OFFSET));
        assertTrue(drawing(widget).contains("text:Today"));
    }

    @Test
    public void aPickOlderThanTenMinutesReadsAsToday() {
        storeTexts();
        // 601_000 ms is ten minutes and one second, just past the ten-minute limit, so the stored
        // offset 1 is ignored for both drawing and tapping.
        prefs.edit().putInt(OFFSET, 1).putLong("planitlive_home_widget_selected_at", System.currentTimeMillis() - 601_000).commit();
        int widget = place();
        assertTrue(drawing(widget).contains("text:Today"));
        assertEquals(PrivacyConsentActivity.class.getName(), tap(widget).getComponent().getClassName());
    }
}
