// Stand-in for Firebase Crashlytics's Settings (library role of SessionHolder); no job of the app runs through it.
package crashsettings;

public class Settings {
    public long expiresAtMillis;
}
