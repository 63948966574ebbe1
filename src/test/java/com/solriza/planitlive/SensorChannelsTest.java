package com.solriza.planitlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SensorChannelsTest {
    /** Answers of a method call as Dart sees them. */
    static final class Answer implements MethodChannel.Result {
        Object value;
        String error;
        boolean notImplemented;

        @Override public void success(Object result) { value = result; }
        @Override public void error(String code, String message, Object details) { error = code; }
        @Override public void notImplemented() { notImplemented = true; }
    }

    @Test
    public void setKeepScreenOnSetsAndClearsTheWindowFlag() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DartExecutor dart = activity.getFlutterEngine().getDartExecutor();
        Answer answer = new Answer();

        dart.invokeMethod("plugins.aeyrium.com/screen", "setKeepScreenOn", true, answer);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        dart.invokeMethod("plugins.aeyrium.com/screen", "setKeepScreenOn", false, answer);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
