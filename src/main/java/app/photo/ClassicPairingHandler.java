package app.photo;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Serves the Flutter pairing channel. At most one PairingSession is active, held in activeRequest,
 * and its timers run on the main looper.
 */
public final class ClassicPairingHandler implements MethodChannel.MethodCallHandler {
    public PairingSession activeRequest;
    public final MainActivity activity;
    public final Handler handler;

    public ClassicPairingHandler(MainActivity activity) {
        this.activity = activity;
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Type 1 is DEVICE_TYPE_CLASSIC and 3 is DEVICE_TYPE_DUAL, so LE-only or unknown devices never
     * match. The name must be equal, case included. A null expected address accepts any device;
     * otherwise the address is compared ignoring case.
     */
    public static boolean matchesDevice(BluetoothDevice bluetoothDevice, String str, String str2) {
        String name = bluetoothDevice.getName();
        String address = bluetoothDevice.getAddress();
        int type = bluetoothDevice.getType();
        return (type == 1 || type == 3) && Objects.equals(name, str) && (str2 == null || address.equalsIgnoreCase(str2));
    }

    /**
     * Ends a session and answers its result once. The mask i nulls arguments: bit 2 the address
     * str, bit 4 the code str2, bit 8 the message str3. For example, 10 keeps only the code and 12
     * only the address.
     */
    public static void finishPairing(ClassicPairingHandler classicPairingHandler, PairingSession pairingSession, String str, String str2, String str3, int i) {
        if ((i & 2) != 0) {
            str = null;
        }
        if ((i & 4) != 0) {
            str2 = null;
        }
        if ((i & 8) != 0) {
            str3 = null;
        }
        Handler handler = classicPairingHandler.handler;
        // A session that already ended or was replaced is left alone, so repeat calls do nothing.
        if (classicPairingHandler.activeRequest != pairingSession) {
            return;
        }
        // Cleared first, so the receiver and any pending task treat the session as stale from here
        // on.
        classicPairingHandler.activeRequest = null;
        PairingTask pairingTask = pairingSession.timeoutTask;
        MethodChannel.Result result = pairingSession.result;
        if (pairingTask != null) {
            handler.removeCallbacks(pairingTask);
        }
        PairingTask pairingTask2 = pairingSession.failureTask;
        if (pairingTask2 != null) {
            handler.removeCallbacks(pairingTask2);
        }
        PairingReceiver pairingReceiver = pairingSession.gattConnection;
        if (pairingReceiver != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that isn't
            // registered; that case is ignored.
            try {
                classicPairingHandler.activity.unregisterReceiver(pairingReceiver);
            } catch (IllegalArgumentException unused) {
            }
        }
        // bonding is true only while a discovery this session started is still running.
        if (pairingSession.bonding) {
            try {
                BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
                if (defaultAdapter != null) {
                    defaultAdapter.cancelDiscovery();
                }
            } catch (SecurityException unused2) {
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append(pairingSession.sessionId);
        sb.append(": ");
        sb.append(str2 == null ? "bonded" : str2);
        Log.i("LumenNikonPairing", sb.toString());
        // A null code means success, and the result gets the address, which may be null.
        if (str2 != null) {
            if (str3 == null) {
                str3 = "Nikon classic pairing: ".concat(str2);
            }
            result.error(str2, str3, null);
        } else {
            result.success(str);
        }
    }

    /**
     * Requires exactly one discovered device. None ends as classic_peer_not_found, and more than
     * one ends as ambiguous_peer.
     */
    public final void bondClassicPeer(PairingSession pairingSession) {
        if (this.activeRequest != pairingSession) {
            return;
        }
        if (pairingSession.device != null) {
            return;
        }
        LinkedHashMap map = pairingSession.extras;
        Collection collectionValues = map.values();
        Iterable iterable = (Iterable) collectionValues;
        Object obj = null;
        if (iterable instanceof List) {
            List list = (List) iterable;
            if (list.size() == 1) {
                obj = list.get(0);
            }
        } else {
            Iterator it = iterable.iterator();
            if (it.hasNext()) {
                Object next = it.next();
                if (!it.hasNext()) {
                    obj = next;
                }
            }
        }
        BluetoothDevice bluetoothDevice = (BluetoothDevice) obj;
        if (bluetoothDevice == null) {
            finishPairing(this, pairingSession, null, map.isEmpty() ? "classic_peer_not_found" : "ambiguous_peer", null, 10);
            return;
        }
        pairingSession.device = bluetoothDevice;
        // Discovery is stopped before bonding. The flag is cleared so finishPairing won't cancel
        // it again.
        if (pairingSession.bonding) {
            BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
            if (defaultAdapter != null) {
                defaultAdapter.cancelDiscovery();
            }
            pairingSession.bonding = false;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(pairingSession.sessionId);
        sb.append(": classic bond ");
        sb.append(bluetoothDevice.getAddress());
        sb.append(", type=");
        sb.append(bluetoothDevice.getType());
        sb.append(", state=");
        sb.append(bluetoothDevice.getBondState());
        Log.i("LumenNikonPairing", sb.toString());
        BondAction bondAction;
        // 10 is BOND_NONE, 11 BOND_BONDING and 12 BOND_BONDED. An existing bond is not reused; it
        // ends as fresh_pairing_required.
        switch (bluetoothDevice.getBondState()) {
            case 10:
                bondAction = BondAction.CREATE;
                break;
            case 11:
                bondAction = BondAction.BUSY;
                break;
            case 12:
                bondAction = BondAction.RESET_REQUIRED;
                break;
            default:
                bondAction = BondAction.INVALID;
                break;
        }
        // Relies on BondAction's declaration order, with CREATE 0, BUSY 1 and RESET_REQUIRED 2.
        // Reordering the enum changes which branch runs.
        int iOrdinal = bondAction.ordinal();
        if (iOrdinal == 0) {
            boolean z = bluetoothDevice.createBond();
            // Records that createBond was accepted, which PairingReceiver checks when the bond
            // completes. If it was refused, the session ends at once.
            pairingSession.finished = z;
            if (z) {
                return;
            }
            finishPairing(this, pairingSession, null, "bond_failed", null, 10);
            return;
        }
        if (iOrdinal == 1) {
            finishPairing(this, pairingSession, null, "pairing_busy", null, 10);
        } else if (iOrdinal == 2) {
            finishPairing(this, pairingSession, null, "fresh_pairing_required", null, 10);
        } else {
            finishPairing(this, pairingSession, null, "bond_failed", null, 10);
        }
    }

    @Override // io.flutter.plugin.common.MethodChannel.MethodCallHandler
    public final void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        // Cancels only the session whose ID matches requestId. It replies success whether or not
        // anything was cancelled.
        if (Objects.equals(methodCall.method, "cancel")) {
            PairingSession pairingSession = this.activeRequest;
            if (pairingSession != null) {
                if (!Objects.equals(pairingSession.sessionId, methodCall.argument("requestId"))) {
                    pairingSession = null;
                }
                if (pairingSession != null) {
                    finishPairing(this, pairingSession, null, "cancelled", null, 10);
                }
            }
            result.success(null);
            return;
        }
        if (Objects.equals(methodCall.method, "controllerSeed")) {
            result.success(null);
            return;
        }
        if (!Arrays.asList("bondedAddress", "pair").contains(methodCall.method)) {
            result.notImplemented();
            return;
        }
        int i = Build.VERSION.SDK_INT;
        Context context = this.activity;
        // From API 31 both permissions must be granted (0 is PERMISSION_GRANTED).
        if (i >= 31) {
            String[] strArr = {"android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN"};
            for (int i2 = 0; i2 < 2; i2++) {
                if (context.checkSelfPermission(strArr[i2]) != 0) {
                    result.error("no_permission", "Bluetooth permissions are required", null);
                    return;
                }
            }
        }
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        if (defaultAdapter == null || !defaultAdapter.isEnabled()) {
            result.error("bluetooth_off", "Bluetooth is switched off", null);
            return;
        }
        String str = (String) methodCall.argument("name");
        String strTrim = str != null ? str.trim() : null;
        if (strTrim == null) {
            strTrim = "";
        }
        String str2 = (String) methodCall.argument("expectedAddress");
        // A name that is missing or blank after trimming is rejected. An expected address is
        // optional but must be well formed.
        if (strTrim.length() == 0 || (str2 != null && !BluetoothAdapter.checkBluetoothAddress(str2))) {
            result.error("bad_peer", "Invalid Nikon classic peer", null);
            return;
        }
        try {
            Set<BluetoothDevice> bondedDevices = defaultAdapter.getBondedDevices();
            Iterable iterable = (Iterable) bondedDevices;
            ArrayList arrayList = new ArrayList();
            for (Object obj : iterable) {
                if (matchesDevice((BluetoothDevice) obj, strTrim, str2)) {
                    arrayList.add(obj);
                }
            }
            // Both methods refuse when several bonded devices match.
            if (arrayList.size() > 1) {
                result.error("ambiguous_peer", "Multiple Nikon classic peers have this name", null);
                return;
            }
            if (Objects.equals(methodCall.method, "bondedAddress")) {
                BluetoothDevice bluetoothDevice = (BluetoothDevice) (arrayList.isEmpty() ? null : arrayList.get(0));
                result.success(bluetoothDevice != null ? bluetoothDevice.getAddress() : null);
                return;
            }
            if (!Objects.equals(methodCall.argument("freshRegistration"), Boolean.TRUE)) {
                result.error("bad_request", "Fresh Nikon registration must be explicit", null);
                return;
            }
            // Registration needs a new bond, so an existing matching bond is refused.
            if (!arrayList.isEmpty()) {
                result.error("fresh_pairing_required", "Existing Nikon classic bond must be re-paired for this registration", null);
                return;
            }
            if (this.activeRequest != null || defaultAdapter.isDiscovering()) {
                result.error("pairing_busy", "Bluetooth discovery or pairing is already in progress", null);
                return;
            }
            String str3 = (String) methodCall.argument("requestId");
            if (str3 == null || str3.length() == 0) {
                result.error("bad_request", "No Nikon pairing request ID", null);
                return;
            }
            PairingSession pairingSession2 = new PairingSession(str3, str2, strTrim, result);
            // Set before the receiver is registered, so its broadcasts pass the active-session
            // check.
            this.activeRequest = pairingSession2;
            PairingReceiver pairingReceiver = new PairingReceiver(this, pairingSession2);
            pairingSession2.gattConnection = pairingReceiver;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.bluetooth.device.action.FOUND");
            intentFilter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
            intentFilter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
            context.registerReceiver(pairingReceiver, intentFilter);
            PairingTask pairingTask = new PairingTask(this, pairingSession2, 0);
            pairingSession2.timeoutTask = pairingTask;
            // 120000 ms, two minutes, covers discovery and bonding together.
            this.handler.postDelayed(pairingTask, 120000L);
            Log.i("LumenNikonPairing", str3 + ": searching classic peer " + strTrim);
            boolean zStartDiscovery = defaultAdapter.startDiscovery();
            // finishPairing cancels discovery only when this session started it.
            pairingSession2.bonding = zStartDiscovery;
            if (zStartDiscovery) {
                return;
            }
            finishPairing(this, pairingSession2, null, "discovery_failed", null, 10);
        } catch (Exception e) {
            // If this call's session already owns the result, finish through it so the receiver
            // and timer are removed. Otherwise reply directly, keeping the reply single.
            PairingSession pairingSession3 = this.activeRequest;
            if (pairingSession3 == null || pairingSession3.result != result) {
                result.error("pairing_failed", e.getMessage(), null);
            } else {
                finishPairing(this, pairingSession3, null, "pairing_failed", e.getMessage(), 2);
            }
        }
    }
}
