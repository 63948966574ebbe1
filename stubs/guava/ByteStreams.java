// Stand-in for Guava's ByteStreams (library role of SessionHolder); no job of the app runs through it.
package guava;

public class ByteStreams {
    /**
     * Zero here; Guava fixes this buffer size at 8192.
     */
    public static int BUFFER_SIZE;
}
