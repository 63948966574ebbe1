// Stand-in for androidx.work's StartStopTokens (library role of SessionHolder); no job of the app runs through it.
package tokens;

import java.util.Map;
import model.WorkGenerationalId;
import work.StartStopToken;

public class StartStopTokens {
    public Map runs;
    public StartStopToken remove(WorkGenerationalId id) { return null; }
    public StartStopToken tokenFor(WorkGenerationalId id) { return null; }
}
