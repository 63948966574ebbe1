// Stand-in for CameraX's Conditions (Preconditions; library role of CaptureNode); no job of the app runs through it.
package checks;

public class Conditions {
    public static void checkState(String message, boolean state) {
    }
}
