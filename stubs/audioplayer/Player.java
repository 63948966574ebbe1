// Stand-in for the audioplayers plugin's Player (library role of SessionHolder); no job of the app runs through it.
package audioplayer;

import audio.AudioContext;
import source.Source;

public interface Player {
    void setLooping(boolean looping);
    void prepare();
    void setSource(Source source);
    void seekTo(int position);
    void setVolume(float leftVolume, float rightVolume);
    Integer getDuration();
    void stop();
    void updateContext(AudioContext audioContext);
    boolean isLiveStream();
    void setRate(float rate);
    void pause();
    Integer getCurrentPosition();
    void release();
    void reset();
    void start();
}
