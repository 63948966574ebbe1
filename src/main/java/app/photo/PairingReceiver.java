package app.photo;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.LinkedHashMap;
import java.util.Objects;

/**
 * Receives discovery and bond broadcasts for one pairing session. Every outcome goes through
 * finishPairing, which only acts while that session is still active.
 */
public final class PairingReceiver extends BroadcastReceiver {
    public final ClassicPairingHandler handler;

    public final PairingSession session;

    public PairingReceiver(ClassicPairingHandler handler, PairingSession pairingSession) {
        this.handler = handler;
        this.session = pairingSession;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        ClassicPairingHandler classicPairingHandler = this.handler;
        PairingSession pairingSession = classicPairingHandler.activeRequest;
        PairingSession pairingSession2 = this.session;
        LinkedHashMap map = pairingSession2.extras;
        // A receiver left from an earlier session ignores everything once another session, or
        // none, is active.
        if (pairingSession != pairingSession2) {
            return;
        }
        BluetoothDevice bluetoothDevice = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
        try {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            // Dispatches on the action's hash, then confirms with equals. 1167529923 leads to the
            // FOUND check, 2116862345 to BOND_STATE_CHANGED, and -1780914469 falls through to
            // DISCOVERY_FINISHED.
            int iHashCode = action.hashCode();
            if (iHashCode != -1780914469) {
                if (iHashCode != 1167529923) {
                    if (iHashCode == 2116862345 && action.equals("android.bluetooth.device.action.BOND_STATE_CHANGED")) {
                        String address2 = bluetoothDevice != null ? bluetoothDevice.getAddress() : null;
                        BluetoothDevice bluetoothDevice2 = pairingSession2.device;
                        // Only bond changes for the device chosen by bondClassicPeer count.
                        if (!Objects.equals(address2, bluetoothDevice2 != null ? bluetoothDevice2.getAddress() : null)) {
                            return;
                        }
                        int intExtra = intent.getIntExtra("android.bluetooth.device.extra.BOND_STATE", Integer.MIN_VALUE);
                        // 10 is BOND_NONE and 12 is BOND_BONDED. BOND_BONDING and a missing extra
                        // (Integer.MIN_VALUE) are ignored.
                        if (intExtra != 10) {
                            if (intExtra != 12) {
                                return;
                            }
                            // finished is true only after createBond was accepted, so a bond this
                            // session did not request ends as unconfirmed_registration.
                            if (!pairingSession2.finished) {
                                ClassicPairingHandler.finishPairing(classicPairingHandler, pairingSession2, null, "unconfirmed_registration", null, 10);
                                return;
                            } else {
                                // Mask 12 = 4|8 drops the code and message, so the caller receives
                                // the address as success.
                                ClassicPairingHandler.finishPairing(classicPairingHandler, pairingSession2, bluetoothDevice.getAddress(), null, null, 12);
                                return;
                            }
                        }
                        ClassicPairingHandler.finishPairing(classicPairingHandler, pairingSession2, null, "bond_failed", null, 10);
                        return;
                    }
                    return;
                }
                if (!action.equals("android.bluetooth.device.action.FOUND") || bluetoothDevice == null || !ClassicPairingHandler.matchesDevice(bluetoothDevice, pairingSession2.label, pairingSession2.address)) {
                    return;
                }
                String address3 = bluetoothDevice.getAddress();
                // Keyed by address, so repeated FOUND broadcasts for one device count once. A
                // second address ends the session.
                map.put(address3, bluetoothDevice);
                if (map.size() > 1) {
                    ClassicPairingHandler.finishPairing(classicPairingHandler, pairingSession2, null, "ambiguous_peer", null, 10);
                    return;
                }
                // Only the first match schedules the 700 ms PairingTask.
                PairingTask pairingTask = pairingSession2.failureTask;
                if (pairingTask != null) {
                    return;
                }
                PairingTask pairingTask2 = new PairingTask(classicPairingHandler, pairingSession2, 1);
                pairingSession2.failureTask = pairingTask2;
                classicPairingHandler.handler.postDelayed(pairingTask2, 700L);
                return;
            }
            if (!action.equals("android.bluetooth.adapter.action.DISCOVERY_FINISHED")) {
                return;
            }
            // Discovery is over, so finishPairing won't cancel it. Pick the peer if none is chosen
            // yet.
            pairingSession2.bonding = false;
            if (pairingSession2.device == null) {
                classicPairingHandler.bondClassicPeer(pairingSession2);
            }
        } catch (Exception e) {
            // Mask 2 drops only the address, so the caller gets pairing_failed with the exception
            // message.
            ClassicPairingHandler.finishPairing(classicPairingHandler, pairingSession2, null, "pairing_failed", e.getMessage(), 2);
        }
    }
}
