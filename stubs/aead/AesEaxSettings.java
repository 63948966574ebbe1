// Stand-in for Tink's AesEaxSettings (library role of ServiceDispatcher); no job of the app runs through it.
package aead;

public class AesEaxSettings {
    public AesEaxSettings(int keySizeBytes, int ivSizeBytes, int tagSizeBytes, KeyVariant variant) {
    }
}
