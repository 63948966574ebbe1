// Stand-in for Firebase Crashlytics's CrashlyticsController (library role of SessionHolder); no job of the app runs through it.
package crashlytics;

import persistence.ReportStore;
import tasks.TaskCompletionSource;
import tasks.TaskImpl;
import workers.Workers;

public class CrashlyticsController {
    public static ReportFileFilter REPORT_FILE_FILTER;
    public ReportStore reportingCoordinator;
    public ReportStore fileStore;
    public Workers workers;
    public TaskCompletionSource unsentReportsHandled;
    public DataCollectionArbiter dataCollectionArbiter;
    public static TaskImpl logAppExceptionEvents(CrashlyticsController controller) { return null; }
}
