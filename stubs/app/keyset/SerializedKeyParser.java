// Stand-in for Tink's SerializedKeyParser (library role of ServiceDispatcher); no job of the app runs through it.
package app.keyset;

import java.security.GeneralSecurityException;
import keys.CryptoKey;

public interface SerializedKeyParser {
    CryptoKey parseKey(CaptureNode serialization) throws GeneralSecurityException;
}
