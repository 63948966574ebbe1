// Stand-in for Firebase Crashlytics's ReportPersistence (library role of SessionHolder); no job of the app runs through it.
package persistence;

import java.util.List;

public class ReportPersistence {
    public ReportStore fileStore;
    /**
     * Deletes nothing here, unlike Crashlytics.
     */
    public static void deleteFiles(List files) {
    }
}
