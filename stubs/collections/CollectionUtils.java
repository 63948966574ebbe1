// Stand-in for the Kotlin collections library's CollectionUtils (library role of CaptureNode); no job of the app runs through it.
package collections;

import java.util.Collection;
import java.util.List;

public class CollectionUtils {
    public static List toList(ItemDeque items) { return null; }
    public static List copyOf(Collection items) { return null; }
}
