// Stand-in for androidx.core font requests's FontFailureRunnable (library role of SessionHolder); no job of the app runs through it.
package fonts;

import androidx.core.provider.FontsContractCompat.FontRequestCallback;

public class FontFailureRunnable implements Runnable {
    public FontFailureRunnable(FontRequestCallback callback, int reason) {
    }
    /**
     * Does nothing here; androidx.core's runnable calls onTypefaceRequestFailed with the reason.
     */
    @Override
    public void run() {
    }
}
