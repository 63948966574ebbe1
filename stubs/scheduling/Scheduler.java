// Stand-in for the work scheduler's Scheduler (a library role of TaskDispatcher kind 7); no job of the app runs through it.
package scheduling;

public interface Scheduler {
    void cancel(String workSpecId);
}
