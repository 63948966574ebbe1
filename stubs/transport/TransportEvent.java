// Stand-in for the transport library's event (a library role of TaskDispatcher's default kind); no job of the app runs through it.
package transport;

public class TransportEvent {
}
