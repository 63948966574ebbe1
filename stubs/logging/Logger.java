// Stand-in for CameraX Logger's Logger (library role of SessionHolder and CaptureNode); no job of the app runs through it.
package logging;

/**
 * Empty bodies here; CameraX's Logger writes to the Android log.
 */
public class Logger {
    public static void debug(String tag, String message) {
    }
    public static void info(String tag, String message) {
    }
    public static void warn(String tag, String message) {
    }
    public static void error(String tag, String message, Throwable error) {
    }
}
