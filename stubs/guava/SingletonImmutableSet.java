// Stand-in for Guava's SingletonImmutableSet (library role of SessionHolder); no job of the app runs through it.
package guava;

public class SingletonImmutableSet extends ImmutableSet {
    /**
     * Keeps no element, unlike Guava's singleton set.
     */
    public SingletonImmutableSet(Object element) {
    }
    public SingletonImmutableSet(Object element, int hashCode) {
    }
}
