// Stand-in for Firebase Crashlytics's CrashTask (library role of SessionHolder); no job of the app runs through it.
package crashlytics;

public class CrashTask {
    public CrashlyticsController controller;
    public boolean isOnDemand;
}
