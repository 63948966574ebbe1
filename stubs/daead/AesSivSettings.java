// Stand-in for Tink's AesSivSettings (library role of ServiceDispatcher); no job of the app runs through it.
package daead;

public class AesSivSettings {
    public AesSivSettings(int keySizeBytes, AesSivVariant variant) {
    }
}
