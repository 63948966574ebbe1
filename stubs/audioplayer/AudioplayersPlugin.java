// Stand-in for the audioplayers plugin's AudioplayersPlugin (library role of SessionHolder); no job of the app runs through it.
package audioplayer;

import android.content.Context;

public class AudioplayersPlugin {
    public Context context;
}
