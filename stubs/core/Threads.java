// Stand-in for CameraX core's Threads (library role of CaptureNode); no job of the app runs through it.
package core;

public class Threads {
    /**
     * Empty here, unlike CameraX, whose checkMainThread throws when called off the main thread.
     */
    public static void checkMainThread() {
    }
}
