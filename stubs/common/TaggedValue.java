// Stand-in for Tink's TaggedValue (library role of ServiceDispatcher); no job of the app runs through it.
package common;

public class TaggedValue {
    public TaggedValue(Object value, int kind) {
    }
}
