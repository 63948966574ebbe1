// Stand-in for androidx.core font requests's TypefaceResult (library role of SessionHolder); no job of the app runs through it.
package fonts;

import android.graphics.Typeface;

public class TypefaceResult {
    public Typeface typeface;
    public int result;
}
