// Stand-in for Google Play services tasks's SuccessContinuation (library role of SessionHolder); no job of the app runs through it.
package tasks;

public interface SuccessContinuation {
    Object then(Object result) throws Exception;
}
