// Stand-in for kotlinx.coroutines channels's ChannelResults (library role of CaptureNode); no job of the app runs through it.
package channels;

public class ChannelResults {
    public static void ensureValue(Object item) {
    }
}
