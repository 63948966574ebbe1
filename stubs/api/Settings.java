// Stand-in for Google Play services's Settings (common.api; library role of CaptureNode); no job of the app runs through it.
package api;

public class Settings {
    public static final Settings DEFAULT = new Settings();
}
