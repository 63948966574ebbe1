/*
 * Drives MainActivity's planit/classic_pairing channel under Robolectric the way Dart and the OS
 * would. Tests call pair, cancel or bondedAddress through the Dart executor, then send discovery
 * and bond-state broadcasts and run the main looper so the receivers can answer. Setup grants the
 * Bluetooth connect and scan permissions and enables the default adapter before building the
 * activity. Each test checks the Answer's error code, its value and how many times it was
 * answered.
 */
package com.solriza.planitlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import io.flutter.embedding.engine.dart.DartExecutor;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** planit/classic_pairing as Dart calls it, with the OS's discovery and bond broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class ClassicPairingChannelTest {
    static final String CHANNEL = "planit/classic_pairing";
    static final String CAMERA = "00:11:22:33:44:55";

    MainActivity activity;
    DartExecutor dart;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartExecutor();
    }

    /**
     * Every device starts unbonded, with the given name and type: classic, LE or dual.
     */
    static BluetoothDevice device(String address, String name, int type) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        shadowOf(device).setType(type);
        shadowOf(device).setBondState(BluetoothDevice.BOND_NONE);
        return device;
    }

    Answer call(String method, String name, String expectedAddress) {
        Map<String, Object> args = new HashMap<>();
        args.put("name", name);
        args.put("expectedAddress", expectedAddress);
        // Every pair call uses the request id r1, which cancel must name to end it.
        args.put("requestId", "r1");
        args.put("freshRegistration", true);
        Answer answer = new Answer();
        dart.invokeMethod(CHANNEL, method, args, answer);
        return answer;
    }

    void broadcast(String action, BluetoothDevice device) {
        Intent intent = new Intent(action);
        if (device != null) {
            intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_NAME, device.getName());
        }
        activity.sendBroadcast(intent);
        // sendBroadcast only queues delivery, so the looper is idled to run the receivers before
        // the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void bondState(BluetoothDevice device, int state) {
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_BOND_STATE, state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pairFindsTheCameraBondsItAndAnswersItsAddress() {
        BluetoothDevice camera = device(CAMERA, "D750", BluetoothDevice.DEVICE_TYPE_CLASSIC);
        // setCreatedBond(true) lets the bond attempt start; it completes only when a bond-state
        // broadcast arrives.
        shadowOf(camera).setCreatedBond(true);
        // The padded name and lower-case address still match the camera, so the name is trimmed
        // and the address compared without regard to case.
        Answer answer = call("pair", "  D750 ", CAMERA.toLowerCase());

        // Same name at another address, then an LE-only device, are both passed over; only the
        // third broadcast is the camera.
        broadcast(BluetoothDevice.ACTION_FOUND, device("00:11:22:33:44:66", "D750", BluetoothDevice.DEVICE_TYPE_CLASSIC));
        broadcast(BluetoothDevice.ACTION_FOUND, device("00:11:22:33:44:77", "D750", BluetoothDevice.DEVICE_TYPE_LE));
        broadcast(BluetoothDevice.ACTION_FOUND, camera);
        // 700 ms of looper time lets the channel stop discovery after the match, and no answer
        // comes until the bond finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        assertEquals(0, answer.count);

        bondState(camera, BluetoothDevice.BOND_BONDED);
        // The answer carries the device's own upper-case address, not the lower-case one that was
        // passed in.
        assertEquals(1, answer.count);
        assertNull(answer.error);
        assertEquals(CAMERA, answer.value);
    }

    @Test
    public void secondMatchIsAmbiguousAndNoMatchIsNotFound() {
        Answer answer = call("pair", "D750", null);
        // With no expected address, any classic or dual device named D750 matches, so a second one
        // answers ambiguous_peer.
        broadcast(BluetoothDevice.ACTION_FOUND, device(CAMERA, "D750", BluetoothDevice.DEVICE_TYPE_DUAL));
        broadcast(BluetoothDevice.ACTION_FOUND, device("00:11:22:33:44:66", "D750", BluetoothDevice.DEVICE_TYPE_CLASSIC));
        assertEquals("ambiguous_peer", answer.error);

        answer = call("pair", "D750", null);
        // The name match is case-sensitive here: d750 is ignored, and discovery finishing without
        // a match answers classic_peer_not_found.
        broadcast(BluetoothDevice.ACTION_FOUND, device(CAMERA, "d750", BluetoothDevice.DEVICE_TYPE_CLASSIC));
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_FINISHED, null);
        assertEquals("classic_peer_not_found", answer.error);
    }

    @Test
    public void failedBondAnswersBondFailed() {
        BluetoothDevice camera = device(CAMERA, "D750", BluetoothDevice.DEVICE_TYPE_CLASSIC);
        shadowOf(camera).setCreatedBond(true);
        Answer answer = call("pair", "D750", CAMERA);
        broadcast(BluetoothDevice.ACTION_FOUND, camera);
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_FINISHED, null);
        // BOND_BONDING is intermediate and answers nothing; the fall back to BOND_NONE answers
        // bond_failed.
        bondState(camera, BluetoothDevice.BOND_BONDING);
        assertEquals(0, answer.count);
        bondState(camera, BluetoothDevice.BOND_NONE);
        assertEquals("bond_failed", answer.error);
    }

    @Test
    public void cancelEndsOnlyTheRequestWithItsId() {
        Answer answer = call("pair", "D750", null);
        Answer cancelled = new Answer();
        // A cancel naming another id leaves r1 pending, yet that cancel is itself answered, so
        // cancelled counts 2 after both calls.
        dart.invokeMethod(CHANNEL, "cancel", Map.of("requestId", "other"), cancelled);
        assertEquals(0, answer.count);
        dart.invokeMethod(CHANNEL, "cancel", Map.of("requestId", "r1"), cancelled);
        assertEquals("cancelled", answer.error);
        assertEquals(2, cancelled.count);
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        // Three minutes of looper time bring no second answer, so nothing left scheduled for the
        // request answers it again after cancel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertEquals(1, answer.count);
    }

    @Test
    public void bondedAddressAndRefusals() {
        BluetoothDevice camera = device(CAMERA, "D750", BluetoothDevice.DEVICE_TYPE_CLASSIC);
        // Two bonded devices are present, and only one of them is named D750.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(
                Set.of(camera, device("00:11:22:33:44:66", "Z6", BluetoothDevice.DEVICE_TYPE_CLASSIC)));
        assertEquals(CAMERA, call("bondedAddress", "D750", null).value);
        // With a D750 already bonded and freshRegistration true, pair refuses with
        // fresh_pairing_required, while bondedAddress returns it.
        assertEquals("fresh_pairing_required", call("pair", "D750", null).error);
        // A name made only of spaces is refused as bad_peer.
        assertEquals("bad_peer", call("pair", "  ", null).error);

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // With the adapter off, calls answer bluetooth_off.
        assertEquals("bluetooth_off", call("bondedAddress", "D750", null).error);
    }
}
