// Stand-in for the audioplayers plugin's PreparedListener (library role of SessionHolder); no job of the app runs through it.
package audioplayer;

import android.media.MediaPlayer;

public class PreparedListener implements MediaPlayer.OnPreparedListener {
    public PreparedListener(WrappedPlayer player) {
    }
    @Override
    public void onPrepared(MediaPlayer player) {
    }
}
