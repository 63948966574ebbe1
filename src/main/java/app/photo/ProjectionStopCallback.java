/*
 * Projection callback that runs the recording service's cleanup when the media projection stops.
 */
package app.photo;

import android.media.projection.MediaProjection;

import com.solriza.planitlive.ScreenRecordService;

public final class ProjectionStopCallback extends MediaProjection.Callback {
    public final ScreenRecordService service;

    public ProjectionStopCallback(ScreenRecordService service) {
        this.service = service;
    }

    @Override
    public final void onStop() {
        this.service.cleanup();
    }
}
