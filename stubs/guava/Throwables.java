// Stand-in for Guava's Throwables (library role of SessionHolder); no job of the app runs through it.
package guava;

public class Throwables {
    /**
     * Never throws here; Guava rethrows a RuntimeException or Error.
     */
    public static void throwIfUnchecked(Throwable throwable) {
    }
}
