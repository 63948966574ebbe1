// Stand-in for Firebase Crashlytics's SettingsCallable (library role of SessionHolder); no job of the app runs through it.
package crashlytics;

import app.camera.SessionHolder;
import java.util.concurrent.Callable;

public class SettingsCallable implements Callable {
    public SettingsCallable(SessionHolder holder, int kind) {
    }
    @Override
    public Object call() { return null; }
}
