// Stand-in for Google Play services location's UpdateConstants (library role of CaptureNode); no job of the app runs through it.
package updates;

public class UpdateConstants {
    public static int VERSION;
}
