// Stand-in for Tink's SerializedKeyParser (library role of ServiceDispatcher); no job of the app runs through it.
package app.keyset;

import java.security.GeneralSecurityException;
import com.google.crypto.tink.Key;

public interface SerializedKeyParser {
    Key parseKey(CaptureNode serialization) throws GeneralSecurityException;
}
