// Stand-in for Guava's Closer (library role of SessionHolder); no job of the app runs through it.
package guava;

import java.util.ArrayDeque;

public class Closer {
    public static Object SUPPRESSOR;
    public final ArrayDeque stack = new ArrayDeque();
    public Throwable thrown;
    public Closer(Object suppressor) {
    }
    /**
     * Closes nothing, unlike Guava's Closer, which closes registered resources in reverse order.
     */
    public void close() {
    }
}
