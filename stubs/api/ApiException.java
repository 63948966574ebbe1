// Stand-in for Google Play services's ApiException (common.api; library role of SessionHolder); no job of the app runs through it.
package api;

import com.google.android.gms.common.api.Status;

public class ApiException extends Exception {
    public ApiException(Status status) {
    }
}
