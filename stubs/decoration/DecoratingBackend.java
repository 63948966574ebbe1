// Stand-in for the transport library's decorating backend (a library role of TaskDispatcher's default kind); no job of the app runs through it.
package decoration;

import backends.TransportBackend;
import transport.TransportEvent;

public interface DecoratingBackend extends TransportBackend {
    TransportEvent decorate(TransportEvent event);
}
