// Stand-in for Tink's KeyVariant (library role of ServiceDispatcher); no job of the app runs through it.
package aead;

public class KeyVariant {
    public static final KeyVariant AES_EAX_TINK = new KeyVariant();
    public static final KeyVariant AES_EAX_CRUNCHY = new KeyVariant();
    public static final KeyVariant AES_EAX_NO_PREFIX = new KeyVariant();
    public static final KeyVariant AES_CTR_HMAC_TINK = new KeyVariant();
    public static final KeyVariant AES_CTR_HMAC_CRUNCHY = new KeyVariant();
    public static final KeyVariant AES_CTR_HMAC_NO_PREFIX = new KeyVariant();
    public static final KeyVariant AES_GCM_TINK = new KeyVariant();
    public static final KeyVariant AES_GCM_CRUNCHY = new KeyVariant();
    public static final KeyVariant AES_GCM_NO_PREFIX = new KeyVariant();
    public static final KeyVariant AES_GCM_SIV_TINK = new KeyVariant();
    public static final KeyVariant AES_GCM_SIV_CRUNCHY = new KeyVariant();
    public static final KeyVariant AES_GCM_SIV_NO_PREFIX = new KeyVariant();
    public static final KeyVariant CHACHA_TINK = new KeyVariant();
    public static final KeyVariant CHACHA_CRUNCHY = new KeyVariant();
    public static final KeyVariant CHACHA_NO_PREFIX = new KeyVariant();
    public static final KeyVariant XCHACHA_TINK = new KeyVariant();
    public static final KeyVariant XCHACHA_CRUNCHY = new KeyVariant();
    public static final KeyVariant XCHACHA_NO_PREFIX = new KeyVariant();
}
