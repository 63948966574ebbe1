// Stand-in for the transport library's context (a library role of TaskDispatcher's default kind); no job of the app runs through it.
package transport;

public class TransportContext {
    public String backendName;
}
