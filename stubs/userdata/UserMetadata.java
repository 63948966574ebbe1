// Stand-in for the crash reporter's user metadata (a library role of TaskDispatcher kind 3); no job of the app runs through it.
package userdata;

import java.util.concurrent.atomic.AtomicMarkableReference;

public class UserMetadata {
    public Object metaDataStore;
    public AtomicMarkableReference<String> userIdRef;
}
