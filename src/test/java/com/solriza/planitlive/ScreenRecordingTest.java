/*
 * Tests screen recording on the planit/media channel. startRecording opens the system's capture
 * consent, and on approval the app starts ScreenRecordService with the projection; stopRecording
 * sends the service another start and answers with the activity's output path. Consent results and
 * service commands are delivered by hand, so order matters: consent is answered before a service
 * intent exists, and the stop call comes before its intent is handed to a service.
 */
package com.solriza.planitlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Looper;
import com.android.server.media.projection.ProjectionToken;
import io.flutter.embedding.engine.dart.DartExecutor;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ScreenRecordingTest {
    MainActivity activity;
    DartExecutor dart;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartExecutor();
    }

    Answer call(String method) {
        Answer answer = new Answer();
        // Always sent with null arguments, then the main looper is drained so posted answers land.
        dart.invokeMethod("planit/media", method, null, answer);
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    /** The consent screen the app opened answers. */
    void consentAnswers(int resultCode, Intent data) {
        // Consumes the pending consent intent, so a later getNextStartedActivityForResult sees
        // only newer requests.
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(consent.intent, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void refusedConsentAnswersFalseAndOneRequestWaitsAtATime() {
        Answer first = call("startRecording");
        // A second start while consent is pending answers false at once.
        assertEquals(false, call("startRecording").value);
        consentAnswers(Activity.RESULT_CANCELED, null);
        assertEquals(false, first.value);
        assertNull(shadowOf(activity).getNextStartedService());
        // Cleared: a new start asks again.
        call("startRecording");
        // The earlier consent intent was consumed by consentAnswers, so a non-null result here is
        // a new request.
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /** Consent granted: the service the app starts records through the projection. */
    ServiceController<ScreenRecordService> record(ProjectionToken projection) {
        Answer started = call("startRecording");
        // The consent data carries the projection token under EXTRA_MEDIA_PROJECTION.
        consentAnswers(Activity.RESULT_OK, new Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, projection));
        assertEquals(true, started.value);
        Intent serviceIntent = shadowOf(activity).getNextStartedService();
        assertEquals(ScreenRecordService.class.getName(), serviceIntent.getComponent().getClassName());
        // Runs the service's first command with start id 1.
        return Robolectric.buildService(ScreenRecordService.class, serviceIntent).create().startCommand(0, 1);
    }

    @Test
    public void grantedConsentRecordsUntilStopRecordingAnswersThePath() {
        ProjectionToken projection = new ProjectionToken();
        ServiceController<ScreenRecordService> service = record(projection);
        assertTrue(projection.isValid());

        Answer stopped = call("stopRecording");
        // The stop intent goes to the same service instance with start id 2.
        service.withIntent(shadowOf(activity).getNextStartedService()).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getArOutputPath());
        assertEquals(activity.getArOutputPath(), stopped.value);
        // Stopping releases the projection, and the service stops itself.
        assertFalse(projection.isValid());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void recordingEndedBySystemStillAnswersItsPath() throws Exception {
        ProjectionToken projection = new ProjectionToken();
        ServiceController<ScreenRecordService> service = record(projection);
        // stop() ends the projection from outside the app, and after the idle the service has
        // stopped itself.
        projection.stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // STOP_RECORD starts a new instance of the service.
        Answer stopped = call("stopRecording");
        // The first instance has stopped, so the stop intent goes to a new one with start id 1,
        // and the call still answers the path.
        Robolectric.buildService(ScreenRecordService.class, shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getArOutputPath());
        assertEquals(activity.getArOutputPath(), stopped.value);
    }
}
