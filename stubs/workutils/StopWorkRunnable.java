// Stand-in for androidx.work's StopWorkRunnable (library role of SessionHolder); no job of the app runs through it.
package workutils;

import work.Processor;
import work.StartStopToken;

public class StopWorkRunnable implements Runnable {
    public StopWorkRunnable(Processor processor, StartStopToken token, boolean stopInForeground, int reason) {
    }
    @Override
    public void run() {
    }
}
