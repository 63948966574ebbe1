// Stand-in for Google Play services tasks's VoidResults (library role of ServiceDispatcher); no job of the app runs through it.
package common;

public class VoidResults {
    public static final Object RESULT = new Object();
}
