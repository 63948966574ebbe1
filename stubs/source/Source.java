// Stand-in for Firebase components's Source (library role of SessionHolder); no job of the app runs through it.
package source;

import android.media.MediaPlayer;

public class Source {
    public void setForMediaPlayer(MediaPlayer player) {
    }
}
