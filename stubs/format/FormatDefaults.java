// Stand-in for Firebase encoders's FormatDefaults (library role of SessionHolder); no job of the app runs through it.
package format;

public class FormatDefaults {
    public static final FormatDefaults DEFAULT = new FormatDefaults();
}
