// Stand-in for the transport library's backend (a library role of TaskDispatcher's default kind); no job of the app runs through it.
package backends;

public interface TransportBackend {
}
