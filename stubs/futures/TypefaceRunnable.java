// Stand-in for Guava/CameraX futures's TypefaceRunnable (library role of SessionHolder); no job of the app runs through it.
package futures;

import android.graphics.Typeface;
import fontrequest.FontCallback;

public class TypefaceRunnable implements Runnable {
    public TypefaceRunnable(FontCallback callback, Typeface typeface, int kind) {
    }
    @Override
    public void run() {
    }
}
