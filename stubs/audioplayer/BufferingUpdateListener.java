// Stand-in for the audioplayers plugin's BufferingUpdateListener (library role of SessionHolder); no job of the app runs through it.
package audioplayer;

import android.media.MediaPlayer;

public class BufferingUpdateListener implements MediaPlayer.OnBufferingUpdateListener {
    public BufferingUpdateListener(WrappedPlayer player) {
    }
    @Override
    public void onBufferingUpdate(MediaPlayer player, int percent) {
    }
}
