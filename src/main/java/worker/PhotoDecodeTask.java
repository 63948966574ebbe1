/*
 * Runs one of several USB camera jobs chosen by kind. Kinds 4, 5 and 8 answer a
 * MethodChannel.Result on whatever thread runs the task, while kind 6 is a long-lived loop that
 * reads the camera's endpoint and forwards each packet to Dart. The fields are untyped, so each
 * kind casts target, firstArg and secondArg to what it expects, and a wrong pairing fails with
 * ClassCastException. Unknown kinds return at once.
 */
package worker;

import app.photo.UsbCameraBridge;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.internal.Ref;

import java.util.Arrays;

/**
 * USB camera work; kind picks it. 4: the open failed with an exception; 5: BulkWriteTask's answer,
 * the bytes written; 6: the event thread; 8: no interface has both bulk endpoints.
 */
public final class PhotoDecodeTask implements Runnable {
    public final Object target;
    public final Object firstArg;
    public final Object secondArg;
    public final int kind;

    public PhotoDecodeTask(Object target, Object firstArg, Object secondArg, int kind) {
        this.target = target;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 4:
                ((MethodChannel.Result) this.firstArg).error("open_error", String.valueOf(this.secondArg), null);
                return;
            case 5:
                ((MethodChannel.Result) this.target).success(((Ref.IntRef) this.firstArg).element);
                return;
            case 6: {
                UsbCameraBridge bridge = (UsbCameraBridge) this.target;
                UsbDeviceConnection connection = (UsbDeviceConnection) this.firstArg;
                UsbEndpoint endpoint = (UsbEndpoint) this.secondArg;
                // The buffer is at least 64 bytes even if the endpoint reports a smaller maximum
                // packet size; for example, a maximum of 8 still gives 64.
                byte[] buffer = new byte[Math.max(endpoint.getMaxPacketSize(), 64)];
                // Reads the interrupt endpoint while the bridge holds this connection; a timeout
                // reads again. Each event goes to Dart from the main thread.
                while (bridge.connection == connection) {
                    int read = connection.bulkTransfer(endpoint, buffer, buffer.length, 500);
                    if (read > 0) {
                        // Each event is copied because the next transfer reuses buffer before the
                        // posted lambda runs.
                        byte[] event = Arrays.copyOf(buffer, read);
                        bridge.mainHandler.post(() -> {
                            // The channel is read on the main thread at run time, so events posted
                            // after it is cleared are dropped.
                            MethodChannel channel = bridge.channel;
                            if (channel != null) channel.invokeMethod("event", event);
                        });
                    }
                }
                return;
            }
            case 8:
                ((MethodChannel.Result) this.firstArg).error("no_bulk_interface", "no interface with bulk IN and OUT endpoints: " + this.secondArg, null);
                return;
            default:
                return;
        }
    }
}
