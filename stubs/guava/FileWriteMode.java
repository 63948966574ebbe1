// Stand-in for Guava's FileWriteMode (library role of SessionHolder); no job of the app runs through it.
package guava;

public class FileWriteMode {
    /**
     * Null here; Guava's APPEND is an enum constant.
     */
    public static FileWriteMode APPEND;
}
