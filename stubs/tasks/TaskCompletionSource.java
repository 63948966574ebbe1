// Stand-in for Google Play services tasks's TaskCompletionSource (library role of SessionHolder); no job of the app runs through it.
package tasks;

public class TaskCompletionSource {
    /**
     * Always false here; Play's is true on first set.
     */
    public boolean trySetResult(Object result) { return false; }
    public boolean trySetException(Exception error) { return false; }
}
