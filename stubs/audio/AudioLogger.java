// Stand-in for the audioplayers plugin's AudioLogger (library role of SessionHolder); no job of the app runs through it.
package audio;

public class AudioLogger {
    public void log(String message) {
    }
}
