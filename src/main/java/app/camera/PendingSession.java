package app.camera;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;

import aead.AesCtrHmacSettings;

import com.google.crypto.tink.Key;

import common.TaggedValue;

/**
 * Merged class: an open USB camera session (the USB role), or, built with kind 14, the key builder
 * that ServiceDispatcher fills for an AES-CTR-HMAC key (a library role).
 */
public final class PendingSession {
    public final UsbDeviceConnection connection;
    public final UsbInterface usbInterface;
    public final Thread eventThread;
    public final Long sessionId;

    // The key builder's parts (kind 14).
    public AesCtrHmacSettings parameters;
    public TaggedValue aesKeyBytes;
    public TaggedValue hmacKeyBytes;
    public Integer idRequirement;

    public PendingSession(UsbDeviceConnection connection, UsbInterface usbInterface, Thread eventThread, Long sessionId) {
        this.connection = connection;
        this.usbInterface = usbInterface;
        this.eventThread = eventThread;
        this.sessionId = sessionId;
    }

    /** The key builder; neither argument is kept. */
    public PendingSession(int kind, boolean unused) {
        this(null, null, null, null);
    }

    public Key buildAesCtrHmacKey() {
        return null;
    }
}
