/*
 * Sends a byte array to one USB endpoint in repeated bulk transfers, then posts a PhotoDecodeTask
 * to the bridge's main handler with the result, the bytes reached and the data, whether every byte
 * went out or not.
 */
package app.photo;

import worker.PhotoDecodeTask;

import kotlin.jvm.internal.Ref;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import io.flutter.plugin.common.MethodChannel;

public final class BulkWriteTask implements Runnable {
    public final byte[] data;
    public final UsbDeviceConnection connection;
    public final UsbEndpoint endpoint;
    public final int timeout;
    public final UsbCameraBridge bridge;
    public final MethodChannel.Result result;

    public BulkWriteTask(byte[] data, UsbDeviceConnection connection, UsbEndpoint endpoint,
                  int timeout, UsbCameraBridge bridge, MethodChannel.Result result) {
        this.data = data;
        this.connection = connection;
        this.endpoint = endpoint;
        this.timeout = timeout;
        this.bridge = bridge;
        this.result = result;
    }

    @Override
    public final void run() {
        // The same IntRef is handed to the posted task, so the task sees how far the write got;
        // with empty data it stays 0.
        Ref.IntRef offset = new Ref.IntRef();
        while (offset.element < data.length) {
            // Large writes go out in chunks of at most 16384 bytes.
            int end = Math.min(offset.element + 16384, data.length);
            // With 40000 bytes and full sends, the lengths are 16384, 16384 and 7232; a short send
            // of 10000 makes the next chunk start at 10000.
            int sent = connection.bulkTransfer(endpoint, data, offset.element, end - offset.element, timeout);
            // Stop on a zero or negative count: the transfer failed or timed out.
            if (sent <= 0) break;
            offset.element += sent;
        }
        bridge.mainHandler.post(new PhotoDecodeTask(result, offset, data, 5));
    }

}
