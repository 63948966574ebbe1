/*
 * Immutable value pairing a PendingIntent with a no-op flag, with equality, hashing and a string
 * form over both fields.
 */
package app.review;

import android.app.PendingIntent;

import camera.encoder.StringBuilderHelper;

public final class ReviewInfo extends ReviewInfoBase {
    public final PendingIntent pendingIntent;
    public final boolean noOp;

    public ReviewInfo(PendingIntent pendingIntent, boolean noOp) {
        // Rejecting null here is what lets equals, hashCode and toString dereference the intent
        // without checks.
        if (pendingIntent == null) {
            throw new NullPointerException("Null pendingIntent");
        }
        this.pendingIntent = pendingIntent;
        this.noOp = noOp;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other instanceof ReviewInfoBase) {
            ReviewInfoBase reviewInfoBase = (ReviewInfoBase) other;
            // Two infos are equal only when both the intents and the flags match.
            if (this.pendingIntent.equals(((ReviewInfo) reviewInfoBase).pendingIntent)
                    && this.noOp == ((ReviewInfo) reviewInfoBase).noOp) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Mixes the intent hash with 1000003, then XORs 1231 when noOp is true or 1237 when it is
        // false, which are the same values Boolean.hashCode gives.
        return ((this.pendingIntent.hashCode() ^ 1000003) * 1000003)
                ^ ((true != this.noOp) ? 1237 : 1231);
    }

    @Override
    public final String toString() {
        String intentStr = this.pendingIntent.toString();
        // The helper seeds the builder with the prefix, the intent text and the flag label; the
        // flag value and the closing brace follow.
        StringBuilder sb = StringBuilderHelper.begin("ReviewInfo{pendingIntent=", intentStr, ", isNoOp=");
        sb.append(this.noOp);
        sb.append("}");
        return sb.toString();
    }
}
