// Stand-in for Tink's AesGcmSivSettings (library role of ServiceDispatcher); no job of the app runs through it.
package aead;

public class AesGcmSivSettings {
    public AesGcmSivSettings(int keySizeBytes, KeyVariant variant) {
    }
}
