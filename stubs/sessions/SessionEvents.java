// Stand-in for Firebase Sessions's SessionEvents (library role of ServiceDispatcher); no job of the app runs through it.
package sessions;

public class SessionEvents {
    public static SessionEvents SESSION_EVENT_ENCODER;
    /**
     * Returns null here, unlike Firebase Sessions' JSON encoder.
     */
    public String encode(SessionEvent event) { return null; }
}
