// Stand-in for Tink's CmacPrf (library role of ServiceDispatcher); no job of the app runs through it.
package prf;

public class CmacPrf {
}
