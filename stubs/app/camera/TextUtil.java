// Stand-in for Kotlin's string concatenation helper (library role of SessionHolder); no job of the app runs through it.
package app.camera;

public class TextUtil {
    public static String concat(String first, String second) { return null; }
}
