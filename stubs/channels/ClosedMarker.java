// Stand-in for kotlinx.coroutines channels's ClosedMarker (library role of CaptureNode); no job of the app runs through it.
package channels;

public class ClosedMarker {
}
