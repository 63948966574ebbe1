// Stand-in for the audioplayers plugin's SoundPoolWrapper (library role of SessionHolder); no job of the app runs through it.
package audioplayer;

import android.media.SoundPool;

public class SoundPoolWrapper {
    public SoundPoolWrapper(SoundPool pool) {
    }
}
