// Stand-in for Google Play services's ApiClient (common.api; library role of SessionHolder); no job of the app runs through it.
package api;

public class ApiClient {
    public int getMinApkVersion() { return 0; }
}
