// Stand-in for the location fallback's task (library role of CaptureNode); no job of the app runs through it.
package app.camera;

public class FallbackTask implements Runnable {
    @Override
    public void run() {
    }
}
