/*
 * One receiver class plays two roles, chosen by kind. Kind 0 handles USB attach and detach
 * broadcasts and forwards each to Dart as a devicesChanged call on the bridge's channel. Any other
 * kind handles the permission broadcast, answering the stored pending result once. For detach, the
 * bridge's PendingOpen is checked under bridge.lock to tell the committed device, a device still
 * opening and an unrelated device apart, and only a committed session is taken and released.
 */
package app.photo;

import app.camera.PendingSession;

import kotlin.Pair;

import kotlin.collections.MapsKt;

import session.PendingOpen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import io.flutter.plugin.common.MethodChannel;

import java.util.Objects;

public final class UsbEventReceiver extends BroadcastReceiver {
    /**
     * 0 selects attach and detach handling; any other value selects the permission reply.
     */
    public final int kind;
    public final UsbCameraBridge bridge;

    public UsbEventReceiver(UsbCameraBridge bridge, int kind) {
        this.kind = kind;
        this.bridge = bridge;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (this.kind) {
            case 0: {
                if (Objects.equals(intent.getAction(), UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    MethodChannel channel = this.bridge.channel;
                    // A null channel means no Dart side is listening, so the event is dropped.
                    if (channel != null) {
                        channel.invokeMethod(
                                "devicesChanged",
                                MapsKt.mapOf(new Pair[] {
                                        new Pair("action", "attached"),
                                        new Pair("deviceName", device != null ? device.getDeviceName() : null),
                                        new Pair("vendorId", device != null ? Integer.valueOf(device.getVendorId()) : null),
                                        new Pair("productId", device != null ? Integer.valueOf(device.getProductId()) : null),
                                        new Pair("wasOpen", false)}));
                    }
                    return;
                } else if (Objects.equals(intent.getAction(), UsbManager.ACTION_USB_DEVICE_DETACHED)) {
                    // Only the committed or still-opening device is ours; any
                    // other detached device is reported with wasOpen false.
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    String deviceName = device != null ? device.getDeviceName() : null;
                    PendingSession staleSession;
                    DeviceState state;
                    synchronized (this.bridge.lock) {
                        PendingOpen pending = this.bridge.session;
                        // Devices are matched by device name against the committed and pending
                        // ids, so a missing name can never match.
                        if (deviceName == null) {
                            state = DeviceState.NOT_OURS;
                        } else if (deviceName.equals(pending.committedId)) {
                            state = DeviceState.HELD;
                        } else if (deviceName.equals(pending.pendingId)) {
                            // Not committed yet: flag the open so its task
                            // closes the connection itself.
                            pending.detached = true;
                            state = DeviceState.OPENING;
                        } else {
                            state = DeviceState.NOT_OURS;
                        }
                        // The session is taken while still holding the lock, so a concurrent open
                        // or a repeated detach finds it gone; the release itself happens outside
                        // the lock.
                        staleSession = state == DeviceState.HELD ? this.bridge.takeSession() : null;
                    }
                    Log.i("UsbCameraBridge", "detached " + deviceName + " " + state);
                    if (staleSession != null) {
                        this.bridge.releaseAsync(staleSession);
                    }
                    MethodChannel channel = this.bridge.channel;
                    if (channel != null) {
                        channel.invokeMethod(
                                "devicesChanged",
                                MapsKt.mapOf(new Pair[] {
                                        new Pair("action", "detached"),
                                        new Pair("deviceName", deviceName),
                                        new Pair("vendorId", device != null ? Integer.valueOf(device.getVendorId()) : null),
                                        new Pair("productId", device != null ? Integer.valueOf(device.getProductId()) : null),
                                        new Pair("wasOpen", state != DeviceState.NOT_OURS)}));
                    }
                    return;
                }
                return;
            }
            default: {
                if (Objects.equals(intent.getAction(), bridge.permissionAction)) {
                    // A missing extra counts as a refusal.
                    boolean granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                    MethodChannel.Result pending = bridge.pendingResult;
                    // Cleared before replying, since a Flutter result can be answered only once
                    // and a repeated broadcast would otherwise answer it again.
                    bridge.pendingResult = null;
                    // Failures here are ignored, for example when the receiver is already
                    // unregistered.
                    try { bridge.activity.unregisterReceiver(bridge.permissionReceiver); } catch (Exception ignored) {}
                    if (pending != null) pending.success(granted);
                }
                return;
            }
        }
    }
}
