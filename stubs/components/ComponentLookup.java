// Stand-in for Firebase components's ComponentLookup (library role of ServiceDispatcher); no job of the app runs through it.
package components;

import java.util.Set;

public interface ComponentLookup {
    Set allOf(QualifiedType type);
}
