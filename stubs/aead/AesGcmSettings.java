// Stand-in for Tink's AesGcmSettings (library role of ServiceDispatcher); no job of the app runs through it.
package aead;

public class AesGcmSettings {
    public AesGcmSettings(int keySizeBytes, int ivSizeBytes, int tagSizeBytes, KeyVariant variant) {
    }
}
