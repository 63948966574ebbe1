// Stand-in for Google Play services's NoOptions (common.api; library role of CaptureNode); no job of the app runs through it.
package api;

public class NoOptions {
    public static final NoOptions INSTANCE = new NoOptions();
}
