// Stand-in for Google Play services tasks's Completion (library role of CaptureNode); no job of the app runs through it.
package completion;

public class Completion {
    public boolean trySet(Object result) { return false; }
}
