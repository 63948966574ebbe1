// Stand-in for Tink's StringBuilderHelper (library role of ServiceDispatcher); no job of the app runs through it.
package camera.encoder;

public class StringBuilderHelper {
    public static boolean isCompatible(int algorithm) { return false; }
}
