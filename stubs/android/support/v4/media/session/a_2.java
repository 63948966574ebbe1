// Stand-in for AppCompat's colour state list lookup (library role of CaptureNode); no job of the app runs through it.
package android.support.v4.media.session;

import android.content.Context;
import android.content.res.ColorStateList;

public class a_2 {
    public static ColorStateList l(Context context, int resId) {
        return null;
    }
}
