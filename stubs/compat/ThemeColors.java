// Stand-in for AppCompat's ThemeColors (tint resources; library role of CaptureNode); no job of the app runs through it.
package compat;

import android.content.Context;
import android.content.res.ColorStateList;

public class ThemeColors {
    public static int[] DISABLED;
    public static int[] PRESSED;
    public static int[] FOCUSED;
    public static int[] CHECKED;
    public static int[] EMPTY;
    public static int color(Context context, int attr) { return 0; }
    public static int disabledColor(Context context, int attr) { return 0; }
    public static ColorStateList colorList(Context context, int attr) { return null; }
}
