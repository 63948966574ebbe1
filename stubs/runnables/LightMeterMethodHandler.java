// Stand-in for the transport library's persist-event task (a library role of TaskDispatcher's default kind); no job of the app runs through it.
package runnables;

import dispatch.EventScheduler;
import transport.TransportContext;
import transport.TransportEvent;

public class LightMeterMethodHandler implements Runnable {
    public LightMeterMethodHandler(EventScheduler scheduler, TransportContext context, TransportEvent event, int kind) {
    }

    /**
     * Persists nothing here, unlike the transport task.
     */
    @Override
    public void run() {
    }
}
