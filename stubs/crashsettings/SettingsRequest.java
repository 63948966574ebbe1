// Stand-in for Firebase Crashlytics's SettingsRequest (library role of SessionHolder); no job of the app runs through it.
package crashsettings;

public class SettingsRequest {
    public String instanceId;
}
