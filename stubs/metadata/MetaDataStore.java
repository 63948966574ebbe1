// Stand-in for the crash reporter's metadata store (a library role of TaskDispatcher kind 3); no job of the app runs through it.
package metadata;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

public class MetaDataStore {
    public static final Charset CHARSET = Charset.forName("UTF-8");
    public FileStore fileStore;

    /**
     * Empty here; Crashlytics writes user data to a session file.
     */
    public void writeUserData(String sessionId, String userId) {
    }

    public void writeKeyData(String sessionId, Map keys, boolean internal) {
    }

    public static String serializeRollouts(List rollouts) {
        return rollouts.toString();
    }

    public static void deleteFile(File file) {
        file.delete();
    }

    public static void deleteFileWithReason(File file, String reason) {
        file.delete();
    }
}
