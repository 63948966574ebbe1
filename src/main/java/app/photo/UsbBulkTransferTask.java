/*
 * Performs one blocking USB bulk transfer and hands the outcome back through the bridge's
 * mainHandler.
 */
package app.photo;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import io.flutter.plugin.common.MethodChannel;

public final class UsbBulkTransferTask implements Runnable {
    public final UsbDeviceConnection connection;
    public final UsbCameraBridge bridge;
    public final UsbEndpoint endpoint;
    public final int length;
    public final MethodChannel.Result result;
    public final int timeout;

    public UsbBulkTransferTask(int length, UsbDeviceConnection connection, UsbEndpoint endpoint, int timeout, UsbCameraBridge bridge, MethodChannel.Result result) {
        this.length = length;
        this.connection = connection;
        this.endpoint = endpoint;
        this.timeout = timeout;
        this.bridge = bridge;
        this.result = result;
    }

    @Override
    public final void run() {
        // A fresh buffer of length bytes on each run, so the one handed to CallbackTask is not
        // reused here.
        byte[] buffer = new byte[length];
        // bulkTransfer returns the byte count or a negative value on failure; it is passed on
        // unchanged with the buffer and the result.
        int received = connection.bulkTransfer(endpoint, buffer, length, timeout);
        bridge.mainHandler.post(new CallbackTask(received, result, buffer));
    }
}
