// Stand-in for CameraX image capture's TakePictureManager (library role of SessionHolder); no job of the app runs through it.
package imagecapture;

import app.camera.ImagePipeline;

public class TakePictureManager {
    public ImagePipeline imagePipeline;
    public RequestQueue requestQueue;
}
