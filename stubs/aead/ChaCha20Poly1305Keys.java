// Stand-in for Tink's ChaCha20Poly1305Keys (library role of ServiceDispatcher); no job of the app runs through it.
package aead;

import common.TaggedValue;
import com.google.crypto.tink.Key;

public class ChaCha20Poly1305Keys {
    public static Key create(KeyVariant variant, TaggedValue keyBytes, Integer idRequirement) { return null; }
}
