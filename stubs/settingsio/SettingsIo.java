// Stand-in for Firebase Crashlytics's SettingsIo (library role of SessionHolder); no job of the app runs through it.
package settingsio;

import crashsettings.Settings;
import org.json.JSONObject;

public class SettingsIo {
    public Object file;
    /**
     * Null here; Crashlytics parses settings.
     */
    public Settings parseSettings(JSONObject json) { return null; }
}
