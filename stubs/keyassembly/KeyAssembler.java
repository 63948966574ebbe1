// Stand-in for Tink's KeyAssembler (library role of ServiceDispatcher); no job of the app runs through it.
package keyassembly;

import common.TaggedValue;
import com.google.crypto.tink.Key;

public class KeyAssembler {
    public TaggedValue keyBytes;
    public Integer idRequirement;
    public Object parameters;
    public KeyAssembler(int kind, boolean unused) {
    }
    public Key buildAesEaxKey() { return null; }
    public Key buildAesGcmKey() { return null; }
    public Key buildAesGcmSivKey() { return null; }
    public Key buildAesSivKey() { return null; }
}
