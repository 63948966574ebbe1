// Stand-in for the audioplayers plugin's CompletionListener (library role of SessionHolder); no job of the app runs through it.
package audioplayer;

import android.media.MediaPlayer;

public class CompletionListener implements MediaPlayer.OnCompletionListener {
    public CompletionListener(WrappedPlayer player) {
    }
    @Override
    public void onCompletion(MediaPlayer player) {
    }
}
