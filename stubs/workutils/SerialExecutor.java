// Stand-in for androidx.work's SerialExecutor (library role of SessionHolder); no job of the app runs through it.
package workutils;

public class SerialExecutor {
    public void execute(Runnable command) {
    }
}
