// Stand-in for Google Play services tasks's Task (library role of SessionHolder); no job of the app runs through it.
package tasks;

import continuations.TaskContinuation;
import workers.Worker;

public class Task {
    /**
     * Null here, unlike Play tasks.
     */
    public TaskImpl onSuccessTask(Worker worker, TaskContinuation continuation) { return null; }
}
