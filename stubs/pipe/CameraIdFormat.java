// Stand-in for CameraX camera-pipe's CameraIdFormat (library role of SessionHolder); no job of the app runs through it.
package pipe;

public class CameraIdFormat {
    public static String describe(String cameraId) { return null; }
}
