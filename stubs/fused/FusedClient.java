// Stand-in for Google Play services location's FusedClient (library role of CaptureNode); no job of the app runs through it.
package fused;

import android.content.Context;
import updates.UpdateListener;

public class FusedClient {
    public static Object API;
    public FusedClient(Context context, Object api, Object options, Object settings) {
    }
    public void removeUpdates(UpdateListener listener) {
    }
}
