// Stand-in for the audioplayers plugin's ErrorListener (library role of SessionHolder); no job of the app runs through it.
package audioplayer;

import android.media.MediaPlayer;

public class ErrorListener implements MediaPlayer.OnErrorListener {
    public ErrorListener(WrappedPlayer player) {
    }
    @Override
    public boolean onError(MediaPlayer player, int what, int extra) { return false; }
}
