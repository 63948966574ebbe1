/*
 * Covers the consent screen: accept stores flutter.privacy_accepted and moves on to MainActivity,
 * decline closes without storing, and a failed write keeps the screen open with a message. A
 * launch after consent inflates no layout and forwards at once.
 */
package com.solriza.planitlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrivacyConsentTest {
    private static boolean stored() {
        // The FlutterSharedPreferences file with the "flutter." key prefix is the store Flutter's
        // shared_preferences plugin reads; an absent key reads as false here.
        return RuntimeEnvironment.getApplication().getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
                .getBoolean("flutter.privacy_accepted", false);
    }

    private static void assertOpensMain(PrivacyConsentActivity activity) {
        // The activity must both have started MainActivity and be finishing, so consent leaves no
        // screen behind.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void acceptStoresConsentAndOpensMainWhichLaterStartsDirectly() {
        PrivacyConsentActivity activity = Robolectric.setupActivity(PrivacyConsentActivity.class);
        activity.findViewById(R.id.privacy_accept).performClick();
        assertTrue(stored());
        assertOpensMain(activity);

        // Consent already given: the launcher goes straight on without showing the screen.
        PrivacyConsentActivity again = Robolectric.setupActivity(PrivacyConsentActivity.class);
        // With consent already stored no layout is inflated, so the accept button is absent.
        assertEquals(null, again.findViewById(R.id.privacy_accept));
        assertOpensMain(again);
    }

    @Test
    public void declineClosesWithoutConsent() {
        PrivacyConsentActivity activity = Robolectric.setupActivity(PrivacyConsentActivity.class);
        activity.findViewById(R.id.privacy_decline).performClick();
        assertTrue(activity.isFinishing());
        // Decline starts nothing and leaves the flag unset.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertTrue(!stored());
    }

    @Test
    public void aFailedSaveShowsTheMessageAndStays() throws Exception {
        // A plain file where the preferences folder belongs: the commit can't write.
        File prefsDir = new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs");
        // delete() removes only a file or an empty directory; if anything is still there,
        // createNewFile returns false and the assert fails the test.
        prefsDir.delete();
        assertTrue(prefsDir.createNewFile());
        PrivacyConsentActivity activity = Robolectric.setupActivity(PrivacyConsentActivity.class);
        activity.findViewById(R.id.privacy_accept).performClick();
        assertEquals(activity.getString(R.string.privacy_save_failed),
                ((TextView) activity.findViewById(R.id.privacy_status)).getText().toString());
        // The activity stays open so the user can try again.
        assertFalse(activity.isFinishing());
    }
}
