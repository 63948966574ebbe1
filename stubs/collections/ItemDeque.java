// Stand-in for the Kotlin collections library's ItemDeque (library role of CaptureNode); no job of the app runs through it.
package collections;

public class ItemDeque {
    public void addLast(Object item) {
    }
    public boolean isEmpty() { return true; }
    public void clear() {
    }
}
