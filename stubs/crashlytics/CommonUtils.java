// Stand-in for Firebase Crashlytics's CommonUtils (library role of SessionHolder); no job of the app runs through it.
package crashlytics;

import java.io.Closeable;

public class CommonUtils {
    /**
     * Closes nothing, unlike Crashlytics, which closes the stream and logs failures.
     */
    public static void closeOrLog(Closeable closeable, String message) {
    }
}
