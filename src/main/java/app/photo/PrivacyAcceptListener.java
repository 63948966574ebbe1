package app.photo;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.solriza.planitlive.PrivacyConsentActivity;

/**
 * Stores consent where the Flutter shared_preferences plugin reads it: the "flutter." prefix makes
 * the key privacy_accepted on the Dart side.
 */
public final class PrivacyAcceptListener implements View.OnClickListener {
    public final PrivacyConsentActivity activity;
    public final TextView statusView;

    public PrivacyAcceptListener(PrivacyConsentActivity privacyConsentActivity, TextView textView) {
        this.activity = privacyConsentActivity;
        this.statusView = textView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        PrivacyConsentActivity privacyConsentActivity = this.activity;
        SharedPreferences sharedPreferences = privacyConsentActivity.getSharedPreferences("FlutterSharedPreferences", 0);
        // commit() writes synchronously, so the app proceeds only once consent is saved. On
        // failure the view shows a message and the screen stays.
        boolean zCommit = sharedPreferences.edit().putBoolean("flutter.privacy_accepted", true).commit();
        TextView textView = this.statusView;
        if (zCommit) {
            privacyConsentActivity.proceed();
            return;
        }
        String string = privacyConsentActivity.getString(2131755096);
        textView.setText(string);
    }
}
