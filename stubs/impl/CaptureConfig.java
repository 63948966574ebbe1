// Stand-in for CameraX's CaptureConfig (library role of SessionHolder); no job of the app runs through it.
package impl;

public class CaptureConfig {
    public TagBundle tagBundle;
}
