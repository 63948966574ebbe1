// Stand-in for Firebase components's QualifiedType (library role of ServiceDispatcher); no job of the app runs through it.
package components;

public class QualifiedType {
    public static QualifiedType of(Class type) { return null; }
}
