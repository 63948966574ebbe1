// Stand-in for Firebase Sessions's SessionEvent (library role of ServiceDispatcher); no job of the app runs through it.
package sessions;

public class SessionEvent {
}
