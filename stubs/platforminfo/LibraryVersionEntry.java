// Stand-in for Firebase platform info's LibraryVersionEntry (library role of ServiceDispatcher); no job of the app runs through it.
package platforminfo;

public class LibraryVersionEntry {
}
