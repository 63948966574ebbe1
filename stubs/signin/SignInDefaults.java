// Stand-in for Google Play services sign-in's SignInDefaults (library role of CaptureNode); no job of the app runs through it.
package signin;

public class SignInDefaults {
    public static final SignInDefaults DEFAULT = new SignInDefaults();
}
