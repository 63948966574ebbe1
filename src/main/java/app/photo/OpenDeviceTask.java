/*
 * Opens a USB device, claims the first interface that has both a bulk IN and a bulk OUT endpoint,
 * and publishes it as the bridge's session under bridge.lock. It does this only if no newer open
 * (another generation) replaced this one and the device was not flagged as detached meanwhile. It
 * closes any previous session first, then scans, opens, claims, prepares an event thread and
 * commits. Each outcome is answered by posting a task to the main handler. The SessionGate token
 * is released unless the session committed.
 */
package app.photo;

import app.camera.PendingSession;

import kotlin.Pair;

import flutter.mainthread.TaskDispatcher;

import session.PendingOpen;

import worker.PhotoDecodeTask;

import runner.PostTask;

import kotlin.jvm.internal.Ref;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import io.flutter.plugin.common.MethodChannel;

public final class OpenDeviceTask implements Runnable {
    public final UsbCameraBridge bridge;
    public final UsbDevice device;
    public final Long token;
    public final int generation;
    public final MethodChannel.Result result;

    public OpenDeviceTask(UsbCameraBridge bridge, UsbDevice device, Long token, int generation,
                   MethodChannel.Result result) {
        this.bridge = bridge;
        this.device = device;
        this.token = token;
        this.generation = generation;
        this.result = result;
    }

    @Override
    public final void run() {
        // Set true only inside the commit lock; catch and finally use it to choose between tearing
        // down the whole session and just closing the connection and releasing the gate.
        boolean committed = false;
        UsbDeviceConnection connection = null;
        try {
            // One session at a time: close anything still open before taking
            // the new claim.
            PendingSession stale;
            synchronized (bridge.lock) {
                stale = bridge.takeSession();
            }
            if (stale != null) {
                bridge.releaseConnection(stale);
            }

            UsbInterface intf = null;
            // Held in Ref objects because these same holders are passed to the success task posted
            // at the end.
            Ref.ObjectRef<UsbEndpoint> bulkIn = new Ref.ObjectRef<>();
            Ref.ObjectRef<UsbEndpoint> bulkOut = new Ref.ObjectRef<>();
            Ref.ObjectRef<UsbEndpoint> interrupt = new Ref.ObjectRef<>();

            // Interfaces are scanned in order and the first with both bulk directions wins; within
            // one interface only the first endpoint of each kind counts. Example: interface 0 has
            // only an interrupt IN and interface 1 has bulk IN and OUT, so interface 1 is used
            // with interface 0's interrupt endpoint.
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                UsbInterface candidate = device.getInterface(i);
                UsbEndpoint epIn = null; UsbEndpoint epOut = null; UsbEndpoint epInt = null;
                for (int j = 0; j < candidate.getEndpointCount(); j++) {
                    UsbEndpoint ep = candidate.getEndpoint(j);
                    if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                        if (ep.getDirection() == UsbConstants.USB_DIR_IN && epIn == null) epIn = ep;
                        else if (ep.getDirection() == UsbConstants.USB_DIR_OUT && epOut == null) epOut = ep;
                    } else if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_INT
                            && ep.getDirection() == UsbConstants.USB_DIR_IN && epInt == null) {
                        epInt = ep;
                    }
                }
                if (epIn != null && epOut != null) {
                    intf = candidate;
                    bulkIn.element = epIn;
                    bulkOut.element = epOut;
                    // An interrupt endpoint on the chosen interface replaces one saved from an
                    // earlier skipped interface.
                    if (epInt != null) interrupt.element = epInt;
                    break;
                }
                // Keep the first interrupt endpoint of a skipped interface in
                // case the chosen interface has none.
                if (interrupt.element == null) interrupt.element = epInt;
            }

            if (intf == null || bulkIn.element == null || bulkOut.element == null) {
                // No interface with both bulk endpoints: clear the pending open
                // and report the device's interfaces.
                String topology = UsbCameraBridge.describeInterfaces(device);
                synchronized (bridge.lock) {
                    PendingOpen pending = bridge.session;
                    if (generation == pending.generation) {
                        pending.pendingId = null;
                        pending.detached = false;
                    }
                }
                SessionGate.shared.release(token);
                // The reply carries the interface description built above, so the caller can see
                // why no interface matched.
                bridge.mainHandler.post(new PhotoDecodeTask(bridge, result, topology, 8));
                return;
            }

            connection = bridge.usbManager().openDevice(device);
            // Passing true to claimInterface asks Android to detach any kernel driver bound to the
            // interface.
            if (connection == null || !connection.claimInterface(intf, true)) {
                // The connection was never stored on the bridge, so it is closed here directly.
                if (connection != null) connection.close();
                // Only clear the reservation if a newer open has not replaced it.
                synchronized (bridge.lock) {
                    PendingOpen pending = bridge.session;
                    if (generation == pending.generation) {
                        pending.pendingId = null;
                        pending.detached = false;
                    }
                }
                SessionGate.shared.release(token);
                bridge.mainHandler.post(new PostTask(bridge, result, 11));
                return;
            }

            // The interrupt endpoint, if any, gets its own event thread.
            Thread eventThread = null;
            UsbEndpoint eventEndpoint = interrupt.element;
            if (eventEndpoint != null) {
                // Built but not started; it starts only after the commit, so an abandoned open
                // leaves no reader running on the connection.
                eventThread = new Thread(new PhotoDecodeTask(bridge, connection, eventEndpoint, 6));
                eventThread.setName("UsbCameraEvents");
            }

            // Commit: the session becomes visible to every other handler only
            // here, once the whole thing has actually worked.
            OpenOutcome outcome;
            synchronized (bridge.lock) {
                PendingOpen pending = bridge.session;
                // A changed generation, or a pendingId already cleared, means this open no longer
                // owns the reservation.
                if (generation != pending.generation || pending.pendingId == null) {
                    outcome = OpenOutcome.SUPERSEDED;
                } else {
                    String pendingId = pending.pendingId;
                    boolean detached = pending.detached;
                    pending.pendingId = null;
                    pending.detached = false;
                    // The detach receiver sets this flag while the device is still opening; the
                    // reservation is cleared in both cases so a later open starts clean.
                    if (detached) {
                        outcome = OpenOutcome.DETACHED;
                    } else {
                        pending.committedId = pendingId;
                        outcome = OpenOutcome.COMMITTED;
                    }
                }
                if (outcome == OpenOutcome.COMMITTED) {
                    // All session fields are set inside the same lock, so handlers that read under
                    // the lock see either no session or a complete one.
                    bridge.connection = connection;
                    bridge.sessionId = token;
                    committed = true;
                    bridge.usbInterface = intf;
                    bridge.bulkInEndpoint = bulkIn.element;
                    bridge.bulkOutEndpoint = bulkOut.element;
                    bridge.eventThread = eventThread;
                    if (eventThread != null) eventThread.start();
                }
            }

            if (!committed) {
                // A losing open releases its connection through the same path as a stale session,
                // with no event thread attached.
                bridge.releaseConnection(new PendingSession(connection, intf, null, token));
                Pair<String, String> reason = outcome == OpenOutcome.DETACHED
                        ? new Pair<>("detached", "camera left the bus while it was being opened")
                        : new Pair<>("open_superseded", "a newer open replaced this one");
                bridge.mainHandler.post(new TaskDispatcher(bridge, result, reason.getFirst(), reason.getSecond()));
                return;
            }

            // Only the committed path reaches this success reply.
            bridge.mainHandler.post(new TaskDispatcher(result, bulkIn, bulkOut, interrupt, 5));
        } catch (Exception e) {
            // Tear down a committed session fully; otherwise just close the
            // bare connection.
            synchronized (bridge.lock) {
                // Any failure drops this generation's reservation so the device can be opened
                // again.
                PendingOpen pending = bridge.session;
                if (generation == pending.generation) {
                    pending.pendingId = null;
                    pending.detached = false;
                }
            }
            // If the commit already ran, the session is taken back out of the bridge before
            // release so no handler keeps using a broken connection.
            if (committed) {
                PendingSession stale;
                synchronized (bridge.lock) {
                    stale = bridge.takeSession();
                }
                if (stale != null) bridge.releaseConnection(stale);
            } else if (connection != null) {
                connection.close();
            }
            bridge.mainHandler.post(new PhotoDecodeTask(bridge, result, e, 4));
        } finally {
            // Release the gate unless the session was committed.
            if (!committed) {
                // A committed session keeps its gate token held.
                SessionGate.shared.release(token);
            }
        }
    }

}
