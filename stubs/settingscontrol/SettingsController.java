// Stand-in for Firebase Crashlytics's SettingsController (library role of SessionHolder); no job of the app runs through it.
package settingscontrol;

import org.json.JSONObject;

public class SettingsController {
    public Object settingsParser;
    public Object cachedSettings;
    public Object settingsRequest;
    public Object context;
    public Object settings;
    public Object settingsTask;
    /**
     * Logs nothing here, unlike Crashlytics.
     */
    public static void logSettings(JSONObject json, String message) {
    }
}
