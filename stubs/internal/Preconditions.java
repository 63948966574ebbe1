// Stand-in for Google Play services's Preconditions (Preconditions; library role of SessionHolder); no job of the app runs through it.
package internal;

public class Preconditions {
    public static <T> T checkNotNull(T reference) { return reference; }
}
