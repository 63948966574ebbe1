package com.solriza.planitlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrivacyConsentTest {
    private static boolean stored() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
                .getBoolean("flutter.privacy_accepted", false);
    }

    private static void assertOpensMain(PrivacyConsentActivity activity) {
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
        assertEquals(null, again.findViewById(R.id.privacy_accept));
        assertOpensMain(again);
    }

    @Test
    public void declineClosesWithoutConsent() {
        PrivacyConsentActivity activity = Robolectric.setupActivity(PrivacyConsentActivity.class);
        activity.findViewById(R.id.privacy_decline).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertTrue(!stored());
    }
}
