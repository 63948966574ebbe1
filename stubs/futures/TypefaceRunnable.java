// Stand-in for Guava/CameraX futures's TypefaceRunnable (library role of SessionHolder); no job of the app runs through it.
package futures;

import android.graphics.Typeface;
import androidx.core.provider.FontsContractCompat.FontRequestCallback;

public class TypefaceRunnable implements Runnable {
    public TypefaceRunnable(FontRequestCallback callback, Typeface typeface, int kind) {
    }
    /**
     * Does nothing here; androidx.core's runnable passes the typeface to onTypefaceRetrieved.
     */
    @Override
    public void run() {
    }
}
