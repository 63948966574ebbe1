// Stand-in for the audioplayers plugin's SeekCompleteListener (library role of SessionHolder); no job of the app runs through it.
package audioplayer;

import android.media.MediaPlayer;

public class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
    public SeekCompleteListener(WrappedPlayer player) {
    }
    @Override
    public void onSeekComplete(MediaPlayer player) {
    }
}
