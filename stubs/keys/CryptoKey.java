// Stand-in for Tink's CryptoKey (library role of ServiceDispatcher); no job of the app runs through it.
package keys;

public class CryptoKey {
}
