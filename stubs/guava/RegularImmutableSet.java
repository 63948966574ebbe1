// Stand-in for Guava's RegularImmutableSet (library role of SessionHolder); no job of the app runs through it.
package guava;

public class RegularImmutableSet extends ImmutableSet {
    public static ImmutableSet EMPTY;
    /**
     * Ignores its arguments and holds nothing, unlike Guava's set.
     */
    public RegularImmutableSet(int hashCode, int mask, int size, Object[] elements, Object[] table) {
    }
}
