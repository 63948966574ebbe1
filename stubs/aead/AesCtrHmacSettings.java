// Stand-in for Tink's AesCtrHmacSettings (library role of ServiceDispatcher); no job of the app runs through it.
package aead;

public class AesCtrHmacSettings {
}
