// Stand-in for the Kotlin collections library's CollectionSizes (library role of ServiceDispatcher); no job of the app runs through it.
package collections;

import java.util.Collection;

public class CollectionSizes {
    public static int sizeOrDefault(Collection items, int fallback) { return fallback; }
}
