// Stand-in for Firebase platform info's VersionRegistrar (library role of ServiceDispatcher); no job of the app runs through it.
package platforminfo;

public class VersionRegistrar {
    public static VersionRegistrar shared;
    public VersionRegistrar(int kind) {
    }
}
