// Stand-in for AppCompat's DrawableManager (tint resources; library role of CaptureNode); no job of the app runs through it.
package compat;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

public class DrawableManager {
    public Drawable drawable(Context context, int resId) { return null; }
    public static PorterDuffColorFilter filter(int color, PorterDuff.Mode mode) { return null; }
}
