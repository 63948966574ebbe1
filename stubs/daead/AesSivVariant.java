// Stand-in for Tink's AesSivVariant (library role of ServiceDispatcher); no job of the app runs through it.
package daead;

public class AesSivVariant {
}
