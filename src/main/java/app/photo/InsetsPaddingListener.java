/*
 * Pads the consent view so its content stays clear of the system bars, reapplied each time insets
 * change.
 */
package app.photo;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import com.solriza.planitlive.PrivacyConsentActivity;

public final class InsetsPaddingListener implements View.OnApplyWindowInsetsListener {
    public final PrivacyConsentActivity activity;

    public InsetsPaddingListener(PrivacyConsentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        int sdk = Build.VERSION.SDK_INT;
        // Sides get 20 dp; top gets 16 dp plus the bar inset, bottom the bar inset plus 16 dp.
        // From API 30 the systemBars insets are read, older versions use the system window insets.
        // Insets are returned unconsumed.
        view.setPadding(this.activity.dp(20), this.activity.dp(16) + (sdk >= Build.VERSION_CODES.R ? windowInsets.getInsets(WindowInsets.Type.systemBars()).top : windowInsets.getSystemWindowInsetTop()), this.activity.dp(20), (sdk >= Build.VERSION_CODES.R ? windowInsets.getInsets(WindowInsets.Type.systemBars()).bottom : windowInsets.getSystemWindowInsetBottom()) + this.activity.dp(16));
        return windowInsets;
    }
}
