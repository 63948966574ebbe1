// Stand-in for the location fallback timer's TimeoutTask (library role of CaptureNode); no job of the app runs through it.
package timers;

public class TimeoutTask implements Runnable {
    @Override
    public void run() {
    }
}
