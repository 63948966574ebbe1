// Stand-in for CameraX's ImageAvailableListener (library role of SessionHolder); no job of the app runs through it.
package impl;

public interface ImageAvailableListener {
}
