// Stand-in for Tink's ByteSequences (library role of ServiceDispatcher); no job of the app runs through it.
package secretdata;

public class ByteSequences {
    public static Object copyFrom(byte[] bytes) { return null; }
}
