// Stand-in for Google Play services availability's AvailabilityChecker (library role of SessionHolder); no job of the app runs through it.
package availability;

import android.content.Context;

public class AvailabilityChecker {
    public static final AvailabilityChecker INSTANCE = new AvailabilityChecker();
    public int isAvailable(Context context, int minApkVersion) { return 0; }
}
