// Stand-in for Tink's KeyAssembler (library role of ServiceDispatcher); no job of the app runs through it.
package keyassembly;

import common.TaggedValue;
import keys.CryptoKey;

public class KeyAssembler {
    public TaggedValue keyBytes;
    public Integer idRequirement;
    public Object parameters;
    public KeyAssembler(int kind, boolean unused) {
    }
    public CryptoKey buildAesEaxKey() { return null; }
    public CryptoKey buildAesGcmKey() { return null; }
    public CryptoKey buildAesGcmSivKey() { return null; }
    public CryptoKey buildAesSivKey() { return null; }
}
