// Stand-in for Tink's AesSivVariantTable (library role of ServiceDispatcher); no job of the app runs through it.
package daead;

import java.util.Map;

public class AesSivVariantTable {
    public static Map BY_OUTPUT_PREFIX;
}
