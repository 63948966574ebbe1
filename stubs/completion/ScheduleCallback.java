// Stand-in for the transport library's schedule callback (a library role of TaskDispatcher's default kind); no job of the app runs through it.
package completion;

public interface ScheduleCallback {
    void onScheduled(Exception error);
}
