// Stand-in for Firebase Crashlytics's DataCollectionArbiter (library role of SessionHolder); no job of the app runs through it.
package crashlytics;

import tasks.TaskCompletionSource;

public class DataCollectionArbiter {
    public TaskCompletionSource approvalTask;
}
