// Stand-in for Firebase encoders's EmptyModule (library role of SessionHolder); no job of the app runs through it.
package modules;

public class EmptyModule {
    public static final EmptyModule INSTANCE = new EmptyModule();
}
