package app.camera;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;

/**
 * A session taken from the USB camera bridge, to be released: its connection, claimed interface,
 * event thread and gate id.
 */
public final class PendingSession {
    public UsbDeviceConnection connection;
    public UsbInterface usbInterface;
    public Thread eventThread;
    public Long sessionId;

    public PendingSession(UsbDeviceConnection connection, UsbInterface usbInterface, Thread eventThread, Long sessionId) {
        this.connection = connection;
        this.usbInterface = usbInterface;
        this.eventThread = eventThread;
        this.sessionId = sessionId;
    }
}
