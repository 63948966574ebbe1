package app.photo;

import android.bluetooth.BluetoothDevice;

import io.flutter.plugin.common.MethodChannel;

import java.util.LinkedHashMap;

/**
 * One in-progress pairing.
 */
public final class PairingSession {

    public final String sessionId;
    public final String address;
    public final String label;
    public final MethodChannel.Result result;

    public PairingTask timeoutTask;
    public PairingTask bondTask;
    public PairingReceiver receiver;
    public boolean bondRequested;
    public BluetoothDevice device;
    public boolean discovering;
    /**
     * The matching devices found, by address. Insertion-ordered, so iterating gives entries in the
     * order they were added.
     */
    public final LinkedHashMap<String, BluetoothDevice> foundDevices;

    /**
     * Only the identifiers and the result are set here; the device, tasks and flags start as null
     * or false until assigned.
     */
    public PairingSession(String sessionId, String address, String label, MethodChannel.Result result) {
        this.sessionId = sessionId;
        this.address = address;
        this.label = label;
        this.result = result;
        foundDevices = new LinkedHashMap<>();
    }
}
