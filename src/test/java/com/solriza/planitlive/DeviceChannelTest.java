/*
 * Checks that the planit/device channel answers hardwareId with a value and no error.
 */
package com.solriza.planitlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceChannelTest {
    @Test
    public void hardwareIdAnswers() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Answer answer = new Answer();

        // The arguments are null, and the answer is read straight after the call without idling
        // the looper, so it must be given synchronously.
        activity.getFlutterEngine().getDartExecutor().invokeMethod("planit/device", "hardwareId", null, answer);

        assertEquals("", answer.value);
        assertNull(answer.error);
    }
}
