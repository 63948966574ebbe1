package app.photo;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import io.flutter.plugin.common.MethodChannel;

/**
 * Reads up to length bytes from the endpoint, waiting at most timeout ms.
 */
public final class UsbBulkTransferTask implements Runnable {
    public final UsbDeviceConnection connection;
    public final UsbCameraBridge executor;
    public final UsbEndpoint endpoint;
    public final int length;
    public final MethodChannel.Result result;
    public final int timeout;

    public UsbBulkTransferTask(int i, UsbDeviceConnection usbDeviceConnection, UsbEndpoint usbEndpoint, int i2, UsbCameraBridge usbCameraBridge, MethodChannel.Result result) {
        this.length = i;
        this.connection = usbDeviceConnection;
        this.endpoint = usbEndpoint;
        this.timeout = i2;
        this.executor = usbCameraBridge;
        this.result = result;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.length;
        byte[] bArr = new byte[i];
        // bulkTransfer returns the byte count or a negative value on failure.
        int iBulkTransfer = this.connection.bulkTransfer(this.endpoint, bArr, i, this.timeout);
        // The count and buffer go to the main thread, where the Flutter result is answered.
        this.executor.mainHandler.post(new CallbackTask(iBulkTransfer, this.result, bArr));
    }
}
