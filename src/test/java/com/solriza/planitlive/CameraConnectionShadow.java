/*
 * Robolectric shadow that plays the camera's side of a USB connection. OUT transfers append to the
 * shared received stream, and IN transfers hand back the next packet a test queued with send for
 * that endpoint's address. The state is static, so it is shared by every connection and thread and
 * guarded by the class lock.
 */
package com.solriza.planitlive;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

/** The camera's side of a USB connection: what it received on OUT endpoints, what it sends on IN ones. */
@Implements(UsbDeviceConnection.class)
public class CameraConnectionShadow extends ShadowUsbDeviceConnection {
    /**
     * Not final, so it can be swapped for a fresh stream; otherwise its bytes accumulate across
     * everything written.
     */
    static ByteArrayOutputStream received = new ByteArrayOutputStream();
    static final Map<Integer, ArrayDeque<byte[]>> sends = new HashMap<>();

    static synchronized void send(int address, byte[] data) {
        sends.computeIfAbsent(address, a -> new ArrayDeque<>()).add(data);
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            synchronized (CameraConnectionShadow.class) {
                received.write(buffer, offset, length);
            }
            // An OUT transfer always reports the full length as written.
            return length;
        }
        byte[] data;
        synchronized (CameraConnectionShadow.class) {
            ArrayDeque<byte[]> queue = sends.get(endpoint.getAddress());
            data = queue == null ? null : queue.poll();
        }
        // With nothing queued, the transfer sleeps for the shorter of the timeout and 20 ms, so 20
        // ms for a 500 ms timeout, then returns -1 like a timed-out read, keeping polling loops
        // from spinning.
        if (data == null) {
            try {
                Thread.sleep(Math.min(timeout, 20));
            } catch (InterruptedException ignored) {
            }
            return -1;
        }
        // A packet longer than length is cut to length, and the remainder is dropped rather than
        // requeued.
        int count = Math.min(length, data.length);
        System.arraycopy(data, 0, buffer, offset, count);
        return count;
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        // The four-argument overload uses offset 0.
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }
}
