// Stand-in for CameraX's SettableImageProxy (library role of SessionHolder); no job of the app runs through it.
package camerax;

import android.util.Size;
import imageinfo.ImageInfoWrapper;

public class SettableImageProxy extends ImageProxy {
    public SettableImageProxy(ImageProxy image, Size size, ImageInfoWrapper info) {
    }
}
