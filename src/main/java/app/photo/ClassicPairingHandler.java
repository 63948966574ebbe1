/*
 * Runs one classic Bluetooth pairing at a time for Flutter method calls. onMethodCall checks the
 * peer and any existing bonds, and for a fresh pair request it creates a session, registers a
 * PairingReceiver, posts a two-minute timeout task and starts discovery. The receiver collects
 * matching devices, and bondClassicPeer picks the single match and calls createBond. Every end
 * path goes through finishPairing, which answers the stored result and tears down the session's
 * tasks, receiver and discovery. activeRequest is the shared state, and callbacks that find
 * another session there do nothing.
 */
package app.photo;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.solriza.planitlive.MainActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class ClassicPairingHandler implements MethodChannel.MethodCallHandler {
    /**
     * The single session in progress, or null. Callbacks compare it by identity, so once
     * finishPairing clears it every later callback for that session is ignored and its result is
     * answered at most once.
     */
    public PairingSession activeRequest;
    public final MainActivity activity;
    /**
     * Main-looper handler for the timeout and bond tasks, so they run on the same thread as the
     * receiver's broadcast callbacks.
     */
    public final Handler handler;

    public ClassicPairingHandler(MainActivity activity) {
        this.activity = activity;
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Accepts only classic or dual-mode devices whose name equals name exactly; the device's own
     * name is not trimmed. A null expectedAddress accepts any address, otherwise addresses are
     * compared ignoring case, so aa:bb:cc:dd:ee:ff matches AA:BB:CC:DD:EE:FF.
     */
    public static boolean matchesDevice(BluetoothDevice device, String name, String expectedAddress) {
        int type = device.getType();
        return (type == BluetoothDevice.DEVICE_TYPE_CLASSIC || type == BluetoothDevice.DEVICE_TYPE_DUAL)
                && Objects.equals(device.getName(), name)
                && (expectedAddress == null || device.getAddress().equalsIgnoreCase(expectedAddress));
    }

    /**
     * Ends a session and answers its result once. The mask nulls arguments: bit 2 the address,
     * bit 4 the code, bit 8 the message. For example, 10 keeps only the code and 12 only the
     * address.
     */
    public static void finishPairing(ClassicPairingHandler pairingHandler, PairingSession session, String address, String code, String message, int mask) {
        if ((mask & 2) != 0) {
            address = null;
        }
        if ((mask & 4) != 0) {
            code = null;
        }
        if ((mask & 8) != 0) {
            message = null;
        }
        Handler handler = pairingHandler.handler;
        // The mask is applied before this check, but a session that is no longer active stops
        // here, so a late timeout or broadcast cannot answer its result a second time.
        if (pairingHandler.activeRequest != session) {
            return;
        }
        // Cleared first, so any callback already queued for this session finds it stale.
        pairingHandler.activeRequest = null;
        if (session.timeoutTask != null) {
            handler.removeCallbacks(session.timeoutTask);
        }
        if (session.bondTask != null) {
            handler.removeCallbacks(session.bondTask);
        }
        // IllegalArgumentException is ignored because the receiver may not be registered, for
        // example when registerReceiver itself threw.
        if (session.receiver != null) {
            try {
                pairingHandler.activity.unregisterReceiver(session.receiver);
            } catch (IllegalArgumentException ignored) {
            }
        }
        // discovering is true only while a discovery this session started is still running.
        if (session.discovering) {
            try {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter != null) {
                    adapter.cancelDiscovery();
                }
            } catch (SecurityException ignored) {
            }
        }
        Log.i("LumenNikonPairing", session.sessionId + ": " + (code == null ? "bonded" : code));
        // A non-null code means failure, with a default message built from the code when none was
        // given; otherwise the address, which may be null, is the success value.
        if (code != null) {
            if (message == null) {
                message = "Nikon classic pairing: " + code;
            }
            session.result.error(code, message, null);
        } else {
            session.result.success(address);
        }
    }

    /**
     * Chooses the peer for a session. It does nothing for a stale session or once a device is
     * chosen, so repeated calls after the first that chose a device have no effect.
     */
    public final void bondClassicPeer(PairingSession session) {
        if (this.activeRequest != session) {
            return;
        }
        if (session.device != null) {
            return;
        }
        Collection<BluetoothDevice> found = session.foundDevices.values();
        BluetoothDevice device = null;
        // device is set only when exactly one entry exists: with zero entries the session ends as
        // classic_peer_not_found, with two or more as ambiguous_peer.
        Iterator<BluetoothDevice> it = found.iterator();
        if (it.hasNext()) {
            BluetoothDevice next = it.next();
            if (!it.hasNext()) {
                device = next;
            }
        }
        if (device == null) {
            finishPairing(this, session, null, found.isEmpty() ? "classic_peer_not_found" : "ambiguous_peer", null, 10);
            return;
        }
        session.device = device;
        // Discovery is stopped before bonding and the flag cleared, so finishPairing does not
        // cancel it again later.
        if (session.discovering) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                adapter.cancelDiscovery();
            }
            session.discovering = false;
        }
        Log.i("LumenNikonPairing", session.sessionId + ": classic bond " + device.getAddress()
                + ", type=" + device.getType() + ", state=" + device.getBondState());
        BondAction bondAction;
        // An existing bond is not reused; it ends as fresh_pairing_required.
        switch (device.getBondState()) {
            case BluetoothDevice.BOND_NONE:
                bondAction = BondAction.CREATE;
                break;
            case BluetoothDevice.BOND_BONDING:
                bondAction = BondAction.BUSY;
                break;
            case BluetoothDevice.BOND_BONDED:
                bondAction = BondAction.RESET_REQUIRED;
                break;
            default:
                bondAction = BondAction.INVALID;
                break;
        }
        // Ordinal 0 requests a bond; ordinals 1 and 2 end the session as pairing_busy and
        // fresh_pairing_required; any other ends it as bond_failed.
        int ordinal = bondAction.ordinal();
        if (ordinal == 0) {
            // When createBond is accepted the session stays open until a bond-state broadcast
            // finishes it; bondRequested marks the bond as one this session asked for.
            boolean bondRequested = device.createBond();
            session.bondRequested = bondRequested;
            if (bondRequested) {
                return;
            }
            finishPairing(this, session, null, "bond_failed", null, 10);
            return;
        }
        if (ordinal == 1) {
            finishPairing(this, session, null, "pairing_busy", null, 10);
        } else if (ordinal == 2) {
            finishPairing(this, session, null, "fresh_pairing_required", null, 10);
        } else {
            finishPairing(this, session, null, "bond_failed", null, 10);
        }
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // cancel finishes the active session only when requestId matches its id; the cancel call
        // itself is always answered with null, and the pair call's stored result receives the
        // cancelled error.
        if (Objects.equals(call.method, "cancel")) {
            PairingSession session = this.activeRequest;
            if (session != null && Objects.equals(session.sessionId, call.argument("requestId"))) {
                finishPairing(this, session, null, "cancelled", null, 10);
            }
            result.success(null);
            return;
        }
        // controllerSeed is accepted and answered with null.
        if (Objects.equals(call.method, "controllerSeed")) {
            result.success(null);
            return;
        }
        if (!Arrays.asList("bondedAddress", "pair").contains(call.method)) {
            result.notImplemented();
            return;
        }
        Context context = this.activity;
        // From API 31 both permissions must be granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            for (String permission : new String[] {Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN}) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    result.error("no_permission", "Bluetooth permissions are required", null);
                    return;
                }
            }
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            result.error("bluetooth_off", "Bluetooth is switched off", null);
            return;
        }
        String rawName = call.argument("name");
        // A missing name becomes empty and fails the next check.
        String name = rawName != null ? rawName.trim() : "";
        String expectedAddress = call.argument("expectedAddress");
        // A null expectedAddress is allowed and means any address.
        if (name.length() == 0 || (expectedAddress != null && !BluetoothAdapter.checkBluetoothAddress(expectedAddress))) {
            result.error("bad_peer", "Invalid Nikon classic peer", null);
            return;
        }
        try {
            List<BluetoothDevice> matches = new ArrayList<>();
            // Bonded devices are checked first; two or more matches make both bondedAddress and
            // pair fail as ambiguous.
            for (BluetoothDevice bonded : adapter.getBondedDevices()) {
                if (matchesDevice(bonded, name, expectedAddress)) {
                    matches.add(bonded);
                }
            }
            if (matches.size() > 1) {
                result.error("ambiguous_peer", "Multiple Nikon classic peers have this name", null);
                return;
            }
            // bondedAddress reports the single bonded match's address, or null when there is none.
            if (Objects.equals(call.method, "bondedAddress")) {
                result.success(matches.isEmpty() ? null : matches.get(0).getAddress());
                return;
            }
            // Only a Boolean true passes; a missing flag or a string value is rejected.
            if (!Objects.equals(call.argument("freshRegistration"), Boolean.TRUE)) {
                result.error("bad_request", "Fresh Nikon registration must be explicit", null);
                return;
            }
            // pair only creates new bonds; an existing matching bond is reported rather than
            // reused.
            if (!matches.isEmpty()) {
                result.error("fresh_pairing_required", "Existing Nikon classic bond must be re-paired for this registration", null);
                return;
            }
            if (this.activeRequest != null || adapter.isDiscovering()) {
                result.error("pairing_busy", "Bluetooth discovery or pairing is already in progress", null);
                return;
            }
            String requestId = call.argument("requestId");
            if (requestId == null || requestId.length() == 0) {
                result.error("bad_request", "No Nikon pairing request ID", null);
                return;
            }
            PairingSession session = new PairingSession(requestId, expectedAddress, name, result);
            // The session becomes active before the receiver is registered, because the receiver
            // ignores broadcasts for any session that is not active.
            this.activeRequest = session;
            session.receiver = new PairingReceiver(this, session);
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            context.registerReceiver(session.receiver, filter);
            session.timeoutTask = new PairingTask(this, session, 0);
            // 120000 ms is two minutes; finishPairing removes the task if the session ends first.
            this.handler.postDelayed(session.timeoutTask, 120000L);
            Log.i("LumenNikonPairing", requestId + ": searching classic peer " + name);
            // If discovery starts, the result stays pending for the receiver or the timeout; if
            // not, finishPairing answers discovery_failed and undoes the receiver and timer.
            boolean discovering = adapter.startDiscovery();
            session.discovering = discovering;
            if (discovering) {
                return;
            }
            finishPairing(this, session, null, "discovery_failed", null, 10);
        } catch (Exception e) {
            // If the exception came before this call's session became active, the result is
            // answered directly; otherwise finishPairing ends the session so its receiver and
            // timer are removed. Mask 2 keeps the code and the exception message.
            PairingSession session = this.activeRequest;
            if (session == null || session.result != result) {
                result.error("pairing_failed", e.getMessage(), null);
            } else {
                finishPairing(this, session, null, "pairing_failed", e.getMessage(), 2);
            }
        }
    }
}
