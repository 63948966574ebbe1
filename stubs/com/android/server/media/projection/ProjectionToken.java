// Stand-in for the OS's media projection (the token the screen-capture consent screen returns),
// which Robolectric doesn't bring: it keeps the projection's callbacks and tells them when it stops.
package com.android.server.media.projection;

import android.app.ActivityOptions;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import java.util.ArrayList;
import java.util.List;

public final class ProjectionToken extends Binder implements IMediaProjection {
    private final List<IMediaProjectionCallback> callbacks = new ArrayList<>();
    private ActivityOptions.LaunchCookie launchCookie;
    private int taskId = -1;
    private boolean valid = true;

    public ProjectionToken() {
        attachInterface(this, "android.media.projection.IMediaProjection");
    }

    @Override public IBinder asBinder() { return this; }

    @Override public void start(IMediaProjectionCallback callback) { callbacks.add(callback); }

    @Override
    public void stop() throws RemoteException {
        if (!valid) return;
        valid = false;
        for (IMediaProjectionCallback callback : new ArrayList<>(callbacks)) callback.onStop();
    }

    /**
     * These answers are fixed here, while the platform's projection answers audio and video
     * capture by the type of projection the user granted.
     */
    @Override public boolean canProjectAudio() { return false; }
    @Override public boolean canProjectVideo() { return true; }
    @Override public boolean canProjectSecureVideo() { return false; }
    @Override public int applyVirtualDisplayFlags(int flags) { return flags; }
    @Override public void registerCallback(IMediaProjectionCallback callback) { callbacks.add(callback); }
    @Override public void unregisterCallback(IMediaProjectionCallback callback) { callbacks.remove(callback); }
    @Override public ActivityOptions.LaunchCookie getLaunchCookie() { return launchCookie; }
    @Override public void setLaunchCookie(ActivityOptions.LaunchCookie cookie) { launchCookie = cookie; }
    @Override public int getTaskId() { return taskId; }
    @Override public void setTaskId(int id) { taskId = id; }
    @Override public boolean isValid() { return valid; }
    @Override public void notifyVirtualDisplayCreated(int displayId) { }
}
