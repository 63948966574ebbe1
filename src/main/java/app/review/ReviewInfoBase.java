/*
 * Parcelable base that writes the intent first and then the flag as an int. CREATOR is a shared
 * creator built with the argument 18.
 */
package app.review;

import android.os.Parcel;
import android.os.Parcelable;

import parcels.ParcelableCreator;

public abstract class ReviewInfoBase implements Parcelable {
    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // The writer assumes every instance is a ReviewInfo. Whatever reads the parcel back must
        // use the same intent-then-int order.
        ReviewInfo reviewInfo = (ReviewInfo) this;
        parcel.writeParcelable(reviewInfo.pendingIntent, 0);
        parcel.writeInt(reviewInfo.noOp ? 1 : 0); // Writes true as 1, false as 0.
    }

    public static final Creator<ReviewInfoBase> CREATOR = new ParcelableCreator(18);
}
