// Stand-in for the work scheduler's Schedulers (a library role of TaskDispatcher kind 7); no job of the app runs through it.
package scheduling;

import androidx.work.impl.WorkDatabase;
import config.WorkConfiguration;
import java.util.List;

public final class Schedulers {
    public static void schedule(WorkConfiguration configuration, WorkDatabase database, List<Scheduler> schedulers) {
    }
}
