// Stand-in for the transport library's event scheduler (a library role of TaskDispatcher's default kind); no job of the app runs through it.
package dispatch;

import backends.TransportBackend;
import java.util.Map;
import java.util.logging.Logger;

public class EventScheduler {
    public static final Logger LOGGER = Logger.getLogger("EventScheduler");
    public Map<String, TransportBackend> backendRegistry;
    public Object guard;
}
