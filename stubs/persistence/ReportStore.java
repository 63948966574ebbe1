// Stand-in for Firebase Crashlytics's ReportStore (library role of SessionHolder); no job of the app runs through it.
package persistence;

import java.io.File;
import java.util.List;
import tasks.Task;
import workers.Worker;

public class ReportStore {
    public Object persistence;
    public Object filesDir;
    public Object reportsDir;
    public Object priorityReportsDir;
    public Object nativeReportsDir;
    public Task sendReports(String sessionId, Worker worker) { return null; }
    /**
     * Null here; Crashlytics returns a list, empty for null.
     */
    public static List safeList(File[] files) { return null; }
}
