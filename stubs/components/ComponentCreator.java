// Stand-in for Firebase components's ComponentCreator (library role of ServiceDispatcher); no job of the app runs through it.
package components;

public interface ComponentCreator {
    Object registerComponents(ComponentLookup container);
}
