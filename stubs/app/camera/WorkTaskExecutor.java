// Stand-in for androidx.work's WorkManagerTaskExecutor (library role of SessionHolder); no job of the app runs through it.
package app.camera;

public class WorkTaskExecutor {
    public Object serialExecutor;
}
