// Stand-in for CameraX's ImagePipeline (library role of SessionHolder); no job of the app runs through it.
package app.camera;

public class ImagePipeline {
    public Object captureInput;
}
