package app.camera;

import android.content.res.Resources;
import android.graphics.Typeface;
import com.solriza.planitlive.R;

/** Loads the app's text font (res/font/dejavu_sans.ttf, a copy of Debian's DejaVu Sans) for the widget's paints. */
public final class FontLoader {
    private FontLoader() {
    }

    /** The typeface of the app's font resource (API 26+). */
    public static Typeface load(Resources resources) {
        return resources.getFont(R.font.dejavu_sans);
    }
}
