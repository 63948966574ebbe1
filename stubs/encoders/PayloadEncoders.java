// Stand-in for Firebase Crashlytics encoders's PayloadEncoders (library role of ServiceDispatcher); no job of the app runs through it.
package encoders;

import reports.ReportPayload;

public class PayloadEncoders {
    public static PayloadEncoders ENCODER;
    public String encode(ReportPayload payload) { return null; }
}
