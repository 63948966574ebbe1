// Stand-in for Firebase Crashlytics's ReportFileFilter (library role of SessionHolder); no job of the app runs through it.
package crashlytics;

import java.io.File;
import java.io.FilenameFilter;

public class ReportFileFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) { return false; }
}
