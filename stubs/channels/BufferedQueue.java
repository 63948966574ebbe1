// Stand-in for kotlinx.coroutines channels's BufferedQueue (library role of CaptureNode); no job of the app runs through it.
package channels;

public class BufferedQueue {
    public boolean close(Throwable cause, boolean cancel) { return false; }
    public Object poll() { return null; }
}
