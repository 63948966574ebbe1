// Stand-in for Tink's PrimitiveMaker (library role of ServiceDispatcher); no job of the app runs through it.
package app.keyset;

import java.security.GeneralSecurityException;
import com.google.crypto.tink.Key;

public interface PrimitiveMaker {
    Object createCmacPrimitive(Key key) throws GeneralSecurityException;
}
