// Stand-in for CameraX's ListenerAdapter (library role of SessionHolder); no job of the app runs through it.
package adapters;

import app.camera.SessionHolder;
import impl.ImageAvailableListener;

public class ListenerAdapter {
    public ListenerAdapter(SessionHolder holder, ImageAvailableListener listener, int kind) {
    }
}
