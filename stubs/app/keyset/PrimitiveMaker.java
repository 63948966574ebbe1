// Stand-in for Tink's PrimitiveMaker (library role of ServiceDispatcher); no job of the app runs through it.
package app.keyset;

import java.security.GeneralSecurityException;
import keys.CryptoKey;

public interface PrimitiveMaker {
    Object createCmacPrimitive(CryptoKey key) throws GeneralSecurityException;
}
