// Stand-in for Guava's ImmutableSet (library role of SessionHolder); no job of the app runs through it.
package guava;

public class ImmutableSet {
    public static int CUTOFF;
    public static int chooseTableSize(int setSize) { return 0; }
    /**
     * Always false here, unlike Guava, which reports actual membership.
     */
    public boolean contains(Object element) { return false; }
}
