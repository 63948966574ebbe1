/*
 * Holds a bitmap together with its scale and timestamp in final fields that only the constructor
 * sets.
 */
package app.photo;

import android.graphics.Bitmap;

/**
 * A bitmap with its scale and timestamp.
 */
public final class ImageSample {

    public final Bitmap bitmap;
    public final float scale;
    public final double timestamp;

    public ImageSample(Bitmap bitmap, float scale, double timestamp) {
        this.bitmap = bitmap;
        this.scale = scale;
        this.timestamp = timestamp;
    }
}
