// Stand-in for the audioplayers plugin's AudioContext (library role of SessionHolder); no job of the app runs through it.
package audio;

import android.media.AudioAttributes;

public class AudioContext {
    public boolean stayAwake;
    public AudioAttributes buildAttributes() { return null; }
}
