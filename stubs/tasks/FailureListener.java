// Stand-in for Google Play services tasks's FailureListener (library role of ServiceDispatcher); no job of the app runs through it.
package tasks;

public interface FailureListener {
    void onFailure(Exception exception);
}
