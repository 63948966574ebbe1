// Stand-in for the crash reporter's close helper (a library role of TaskDispatcher kind 3); no job of the app runs through it.
package util;

import java.io.Closeable;

public final class Closer {
    public static void closeOrLog(Closeable closeable, String message) {
        if (closeable == null) return;
        // Failures are silent here; Crashlytics logs them.
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
