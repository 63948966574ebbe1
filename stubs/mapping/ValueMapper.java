// Stand-in for the Kotlin collections library's ValueMapper (library role of ServiceDispatcher); no job of the app runs through it.
package mapping;

public interface ValueMapper {
    Object apply(Object input);
}
