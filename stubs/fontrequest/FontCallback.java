// Stand-in for androidx.core font requests's FontCallback (library role of SessionHolder); no job of the app runs through it.
package fontrequest;

public class FontCallback {
}
