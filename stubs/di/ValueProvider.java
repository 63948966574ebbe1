// Stand-in for CameraX dependency injection's ValueProvider (library role of SessionHolder); no job of the app runs through it.
package di;

public class ValueProvider {
    public Object get() { return null; }
}
