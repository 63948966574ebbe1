// Stand-in for Guava/CameraX futures's FutureCallback (library role of SessionHolder and CaptureNode); no job of the app runs through it.
package futures;

public interface FutureCallback {
    void onSuccess(Object result);
    void onFailure(Throwable error);
}
