// Stand-in for Google Play services tasks's TaskContinuation (library role of SessionHolder); no job of the app runs through it.
package continuations;

import app.camera.SessionHolder;

public class TaskContinuation {
    public TaskContinuation(SessionHolder holder, int kind) {
    }
}
