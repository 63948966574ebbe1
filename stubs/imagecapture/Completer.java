// Stand-in for androidx.concurrent's CallbackToFutureAdapter.Completer (library role of CaptureNode); no job of the app runs through it.
package imagecapture;

public class Completer {
    /**
     * Completes no future here, unlike androidx.concurrent's Completer.
     */
    public void set(Object value) {
    }
    public void setException(Throwable error) {
    }
}
