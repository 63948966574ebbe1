/*
 * Click listener that finishes the consent activity and removes its task, so it also leaves the
 * recent-tasks list.
 */
package app.photo;

import android.view.View;

import com.solriza.planitlive.PrivacyConsentActivity;

public final class FinishOnClickListener implements View.OnClickListener {
    public final PrivacyConsentActivity activity;

    public FinishOnClickListener(PrivacyConsentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.finishAndRemoveTask();
    }
}
