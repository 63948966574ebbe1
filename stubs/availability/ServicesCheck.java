// Stand-in for Google Play services availability's ServicesCheck (library role of CaptureNode); no job of the app runs through it.
package availability;

import android.content.Context;

public class ServicesCheck {
    public static final ServicesCheck INSTANCE = new ServicesCheck();
    public int check(Context context, int minimumVersion) { return 0; }
}
