// Stand-in for Google Play services availability's ServicesVersion (library role of CaptureNode); no job of the app runs through it.
package availability;

public class ServicesVersion {
    public static int MINIMUM;
}
