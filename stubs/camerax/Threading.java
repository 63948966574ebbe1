// Stand-in for CameraX's Threading (library role of SessionHolder); no job of the app runs through it.
package camerax;

public class Threading {
    public static void checkMainThread() {
    }
}
