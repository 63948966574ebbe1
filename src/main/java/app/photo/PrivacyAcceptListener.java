/*
 * Records privacy acceptance where Flutter's shared_preferences plugin reads it, then lets the
 * consent activity continue.
 */
package app.photo;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.solriza.planitlive.PrivacyConsentActivity;
import com.solriza.planitlive.R;

public final class PrivacyAcceptListener implements View.OnClickListener {
    public final PrivacyConsentActivity activity;
    public final TextView statusView;

    public PrivacyAcceptListener(PrivacyConsentActivity activity, TextView statusView) {
        this.activity = activity;
        this.statusView = statusView;
    }

    @Override
    public final void onClick(View view) {
        // That plugin stores its values in this file under keys prefixed with flutter., so Dart
        // code sees this as privacy_accepted.
        SharedPreferences preferences = activity.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
        // commit writes synchronously; proceed runs only if the write succeeded, otherwise a
        // failure message is shown and the screen stays.
        boolean saved = preferences.edit().putBoolean("flutter.privacy_accepted", true).commit();
        if (saved) {
            activity.proceed();
            return;
        }
        statusView.setText(activity.getString(R.string.privacy_save_failed));
    }
}
