// Stand-in for Tink's HashTypes (library role of ServiceDispatcher); no job of the app runs through it.
package aead;

import com.google.crypto.tink.proto.HashType;

public class HashTypes {
    public static Object toHashType(HashType hash) { return null; }
}
