// Stand-in for Google Play services tasks's TaskUtil (library role of SessionHolder); no job of the app runs through it.
package tasksutil;

import java.util.List;
import tasks.TaskImpl;

public class TaskUtil {
    /**
     * Both return null here, unlike Play's completed tasks.
     */
    public static TaskImpl forResult(Object result) { return null; }
    public static TaskImpl whenAll(List tasks) { return null; }
}
