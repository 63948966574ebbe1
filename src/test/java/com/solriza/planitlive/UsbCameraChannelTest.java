/*
 * Tests the USB camera channel. listDevices reports attached devices, open claims a device and
 * reports its endpoints, and bulk transfers, interrupt events, reset and close follow.
 * CameraConnectionShadow replaces the device connection: bytes the app writes collect in its
 * received buffer, and data queued with send is what the app reads from that endpoint. Answers
 * come from other threads, so call polls the main looper until answered; events and device changes
 * arrive as calls from the app to Dart and are read back through callsToDart.
 */
package com.solriza.planitlive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcelable;
import io.flutter.plugin.common.MethodCall;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowUsbManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraConnectionShadow.class)
public class UsbCameraChannelTest {
    static final String CHANNEL = "planit/usb_camera";
    ActivityController<MainActivity> controller;
    MainActivity activity;
    ShadowUsbManager usb;

    @Before
    public void setUp() {
        // The shadow's static state outlives a test, so it is reset before each activity is built.
        CameraConnectionShadow.received = new ByteArrayOutputStream();
        CameraConnectionShadow.sends.clear();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        usb = shadowOf((UsbManager) activity.getSystemService(Context.USB_SERVICE));
    }

    @After
    public void tearDown() {
        // Destroying the activity runs its teardown before the next test builds another.
        controller.destroy();
    }

    /** A PTP camera: bulk IN 1, bulk OUT 2 and interrupt IN 3, or only the interrupt endpoint. */
    static UsbDevice camera(boolean bulk) {
        // Interface 0, alternate setting 0, class 6 subclass 1 protocol 1; the three appear as
        // cls6/1/1 in the topology message.
        UsbInterface ptp = new UsbInterface(0, 0, "PTP", 6, 1, 1);
        // Bit 7 of an endpoint address marks IN and the low bits give the number: 0x81 is IN 1,
        // 0x02 OUT 2 and 0x83 IN 3, matching the numbers open reports.
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0);
        UsbEndpoint out = new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0);
        UsbEndpoint events = new UsbEndpoint(0x83, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 10);
        ptp.setEndpoints(bulk ? new Parcelable[] {in, out, events} : new Parcelable[] {events});
        UsbConfiguration config = new UsbConfiguration(1, "PTP", 0, 0);
        config.setInterfaces(new Parcelable[] {ptp});
        // The path is the name listDevices reports, and 0x02d1 is the product id checked there.
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x04cb, 0x02d1, 0, 0, 0, "FUJIFILM", "X-T4",
                "1.00", new UsbConfiguration[] {config}, "1", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override public String getSerial(String packageName) { return "1"; }
                });
    }

    Answer call(String method, Map<String, Object> args) {
        Answer answer = new Answer();
        activity.getFlutterEngine().getDartExecutor().invokeMethod(CHANNEL, method, args, answer);
        // Waits up to five seconds, draining the main looper on each pass, because transfer
        // answers are posted there from another thread.
        long end = System.currentTimeMillis() + 5000;
        while (!answer.answered() && System.currentTimeMillis() < end) {
            idleAWhile();
        }
        // Fails with the method name if no answer arrived in time.
        assertTrue(method + " answered", answer.answered());
        return answer;
    }

    /** Runs what other threads posted to the main thread, then lets them work a little. */
    static void idleAWhile() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            // The sleep gives those threads time to post.
            Thread.sleep(2);
        } catch (InterruptedException ignored) {
        }
    }

    static Map<String, Object> args(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        // Every call carries the test device's vendor id. The pairs are read as key then value,
        // and an odd count throws.
        map.put("vendorId", 0x04cb);
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    List<MethodCall> callsToDart() {
        return activity.getFlutterEngine().getDartExecutor().callsToDart(CHANNEL);
    }

    /** The system's answer to a permission request. */
    void systemAnswers(boolean granted) {
        // The action is the package name plus ".USB_CAMERA_PERMISSION", sent only to this package.
        activity.sendBroadcast(new Intent(activity.getPackageName() + ".USB_CAMERA_PERMISSION")
                .setPackage(activity.getPackageName()).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsDevicesAndAsksForPermission() {
        // Added without permission, so open answers no_permission.
        usb.addOrUpdateUsbDevice(camera(true), false);
        List<?> devices = (List<?>) call("listDevices", null).value;
        assertEquals(1, devices.size());
        Map<?, ?> device = (Map<?, ?>) devices.get(0);
        assertEquals("/dev/bus/usb/001/002", device.get("name"));
        assertEquals(0x02d1, device.get("productId"));
        assertEquals("FUJIFILM", device.get("manufacturerName"));

        assertEquals("no_permission", call("open", args()).error);

        Answer denied = new Answer();
        activity.getFlutterEngine().getDartExecutor().invokeMethod(CHANNEL, "requestPermission", args(), denied);
        systemAnswers(false);
        assertEquals(false, denied.value);

        Answer granted = new Answer();
        activity.getFlutterEngine().getDartExecutor().invokeMethod(CHANNEL, "requestPermission", args(), granted);
        // The device is re-added with permission before the granted broadcast, so hasPermission
        // afterwards reads the shadow's grant.
        usb.addOrUpdateUsbDevice(camera(true), true);
        systemAnswers(true);
        assertEquals(true, granted.value);
        assertEquals(true, call("hasPermission", args()).value);
    }

    @Test
    public void openTransfersEventsResetAndClose() {
        usb.addOrUpdateUsbDevice(camera(true), true);
        Map<?, ?> opened = (Map<?, ?>) call("open", args("productId", 0x02d1)).value;
        assertEquals(1, opened.get("inEndpoint"));
        assertEquals(2, opened.get("outEndpoint"));
        assertEquals(3, opened.get("intEndpoint"));
        assertEquals(512, opened.get("maxPacketSize"));

        byte[] data = new byte[40000];
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        // 40000 bytes, far more than the 512-byte packet size, and the call answers the full
        // count; data[i] = (byte) i repeats every 256 bytes, so lost or reordered bytes fail the
        // array check.
        assertEquals(40000, call("bulkOut", args("data", data)).value);
        assertArrayEquals(data, CameraConnectionShadow.received.toByteArray());

        // Queued on IN endpoint 0x81 and read back by bulkIn with a 512-byte limit.
        CameraConnectionShadow.send(0x81, new byte[] {12, 0, 0, 0, 3, 0, 1, 0x20, 7, 0, 0, 0});
        assertArrayEquals(new byte[] {12, 0, 0, 0, 3, 0, 1, 0x20, 7, 0, 0, 0},
                (byte[]) call("bulkIn", args("length", 512)).value);

        // Data on the interrupt endpoint reaches Dart as an "event" call with the raw bytes; it
        // arrives asynchronously, so the loop polls for up to five seconds.
        CameraConnectionShadow.send(0x83, new byte[] {16, 0, 0, 0, 4, 0, 2, (byte) 0xc0});
        long end = System.currentTimeMillis() + 5000;
        while (callsToDart().isEmpty() && System.currentTimeMillis() < end) idleAWhile();
        List<MethodCall> toDart = callsToDart();
        assertEquals("event", toDart.get(0).method);
        assertArrayEquals(new byte[] {16, 0, 0, 0, 4, 0, 2, (byte) 0xc0}, (byte[]) toDart.get(0).arguments);

        assertEquals(true, call("resetDevice", null).value);
        assertEquals(true, call("close", null).value);
        // After close, transfers answer not_open.
        assertEquals("not_open", call("bulkIn", args()).error);
    }

    @Test
    public void openWithoutBulkInterfaceAnswersTheTopology() {
        usb.addOrUpdateUsbDevice(camera(false), true);
        Answer answer = call("open", args());
        // With only an interrupt endpoint, open fails with no_bulk_interface, and the message
        // lists each interface by index, class triple and endpoint kinds.
        assertEquals("no_bulk_interface", answer.error);
        assertTrue(answer.message, answer.message.contains("if0 cls6/1/1 eps[intIN]"));
    }

    @Test
    public void detachOfTheOpenCameraTellsDartAndClosesIt() {
        UsbDevice device = camera(true);
        usb.addOrUpdateUsbDevice(device, true);
        call("open", args());
        activity.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();

        MethodCall changed = callsToDart().get(0);
        assertEquals("devicesChanged", changed.method);
        assertEquals("detached", ((Map<?, ?>) changed.arguments).get("action"));
        // wasOpen is true and the connection has been closed, so the following bulkIn answers
        // not_open.
        assertEquals(true, ((Map<?, ?>) changed.arguments).get("wasOpen"));
        assertEquals("not_open", call("bulkIn", args()).error);
    }
}
