// Stand-in for Tink's ParamsBuilder (library role of ServiceDispatcher); no job of the app runs through it.
package app.camera;

import aead.AesCtrHmacSettings;
import aead.KeyVariant;

public class ParamsBuilder {
    public Integer aesKeySizeBytes;
    public Integer hmacKeySizeBytes;
    public Integer tagSizeBytes;
    public Object hashType;
    public KeyVariant variant;
    public ParamsBuilder(int kind) {
    }
    public AesCtrHmacSettings buildAesCtrHmacSettings() { return null; }
}
