// Stand-in for androidx.core ColorUtils's ColorBlend (library role of CaptureNode); no job of the app runs through it.
package graphics;

public class ColorBlend {
    public static int composite(int foreground, int background) { return 0; }
}
