// Stand-in for the transport library's synchronization guard (a library role of TaskDispatcher's default kind); no job of the app runs through it.
package persistence;

public class EventStore {
    /**
     * No transaction here, unlike the transport guard.
     */
    public void runGuarded(Runnable section) {
        section.run();
    }
}
