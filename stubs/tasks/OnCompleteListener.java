// Stand-in for Google Play services tasks's OnCompleteListener (library role of SessionHolder); no job of the app runs through it.
package tasks;

public interface OnCompleteListener {
    void onComplete(Task task);
}
