// Stand-in for Tink's printable-ASCII bytes encoder (library role of CaptureNode); no job of the app runs through it.
package app.keyset;

public class AsciiBytes {
    public static Object encode(String text) { return null; }
}
