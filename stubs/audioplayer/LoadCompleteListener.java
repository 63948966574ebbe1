// Stand-in for the audioplayers plugin's LoadCompleteListener (library role of SessionHolder); no job of the app runs through it.
package audioplayer;

import android.media.SoundPool;
import app.camera.SessionHolder;

public class LoadCompleteListener implements SoundPool.OnLoadCompleteListener {
    public LoadCompleteListener(SessionHolder holder, SoundPoolWrapper wrapper) {
    }
    @Override
    public void onLoadComplete(SoundPool pool, int sampleId, int status) {
    }
}
