// Stand-in for the crash reporter's file store (a library role of TaskDispatcher kind 3); no job of the app runs through it.
package metadata;

import java.io.File;

public class FileStore {
    public File root;

    public File getSessionFile(String sessionId, String name) {
        return new File(new File(root, sessionId), name);
    }
}
