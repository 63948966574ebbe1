// Stand-in for Firebase Crashlytics's ReportPayload (library role of ServiceDispatcher); no job of the app runs through it.
package reports;

public class ReportPayload {
}
