/*
 * Broadcast receiver for one pairing session, registered for device-found, discovery-finished and
 * bond-state actions. Matching found devices are collected by address; the first schedules the
 * bond task and a second ends the session as ambiguous. When discovery finishes with no device
 * chosen it asks the handler to bond, and bond-state changes for the chosen device end the session
 * with its address or an error code.
 */
package app.photo;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Objects;

public final class PairingReceiver extends BroadcastReceiver {
    public final ClassicPairingHandler handler;

    public final PairingSession session;

    public PairingReceiver(ClassicPairingHandler handler, PairingSession session) {
        this.handler = handler;
        this.session = session;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Broadcasts arriving after this session ended, or for another session, are dropped.
        if (handler.activeRequest != session) {
            return;
        }
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        try {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            // Actions are dispatched on the string's hash, and each branch confirms with equals
            // against the named action; any other action is ignored.
            int actionHash = action.hashCode();
            if (actionHash != -1780914469) {
                if (actionHash != 1167529923) {
                    if (actionHash == 2116862345 && action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                        String address = device != null ? device.getAddress() : null;
                        // Only broadcasts for the device this session chose are handled; before a
                        // device is chosen session.device is null.
                        if (!Objects.equals(address, session.device != null ? session.device.getAddress() : null)) {
                            return;
                        }
                        int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, Integer.MIN_VALUE);
                        // BOND_BONDING and a missing extra (Integer.MIN_VALUE) are ignored.
                        if (bondState != BluetoothDevice.BOND_NONE) {
                            if (bondState != BluetoothDevice.BOND_BONDED) {
                                return;
                            }
                            // bondRequested is true only after createBond was accepted, so a bond
                            // this session did not request ends as unconfirmed_registration.
                            if (!session.bondRequested) {
                                ClassicPairingHandler.finishPairing(handler, session, null, "unconfirmed_registration", null, 10);
                                return;
                            } else {
                                // Mask 12 answers success with this address.
                                ClassicPairingHandler.finishPairing(handler, session, address, null, null, 12);
                                return;
                            }
                        }
                        // BOND_NONE means no bond resulted, which ends the session as bond_failed.
                        ClassicPairingHandler.finishPairing(handler, session, null, "bond_failed", null, 10);
                        return;
                    }
                    return;
                }
                if (!action.equals(BluetoothDevice.ACTION_FOUND) || device == null || !ClassicPairingHandler.matchesDevice(device, session.label, session.address)) {
                    return;
                }
                // Keyed by address, so repeated reports of one device do not count twice; a second
                // distinct address makes the peer ambiguous.
                session.foundDevices.put(device.getAddress(), device);
                if (session.foundDevices.size() > 1) {
                    ClassicPairingHandler.finishPairing(handler, session, null, "ambiguous_peer", null, 10);
                    return;
                }
                // The bond task is scheduled once, 700 ms after the first match; a second match
                // within that time ends the session first.
                if (session.bondTask != null) {
                    return;
                }
                session.bondTask = new PairingTask(handler, session, 1);
                handler.handler.postDelayed(session.bondTask, 700L);
                return;
            }
            if (!action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                return;
            }
            // Cleared so finishPairing does not cancel a discovery that has already ended.
            session.discovering = false;
            if (session.device == null) {
                // With nothing found, bondClassicPeer ends the session as classic_peer_not_found.
                handler.bondClassicPeer(session);
            }
        } catch (Exception e) {
            // Mask 2 keeps the code and the exception message.
            ClassicPairingHandler.finishPairing(handler, session, null, "pairing_failed", e.getMessage(), 2);
        }
    }
}
