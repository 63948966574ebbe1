// Stand-in for AppCompat's DrawableTints (tint resources; library role of CaptureNode); no job of the app runs through it.
package compat;

import android.graphics.PorterDuff;

public class DrawableTints {
    public static PorterDuff.Mode DEFAULT_MODE;
}
