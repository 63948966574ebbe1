// Stand-in for the audioplayers plugin's WrappedPlayer (library role of SessionHolder); no job of the app runs through it.
package audioplayer;

import audio.AudioContext;

public class WrappedPlayer {
    public AudioplayersPlugin plugin;
    public float rate;
    public AudioContext audioContext;
}
