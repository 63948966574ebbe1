/*
 * Turns rotation-vector events into pitch, roll, azimuth and an accuracy cone, all in degrees, and
 * sends them as a four-element double array. It shares state with SensorPlugin: accuracy reports
 * are written back into the plugin, and events are dropped while that accuracy is 0 or no window
 * manager is attached. The axes are remapped to the current display rotation, so the angles follow
 * the screen rather than the device's natural orientation.
 */
package app.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;

import io.flutter.plugin.common.EventChannel;

public final class RotationSensorListener implements SensorEventListener {
    public final SensorPlugin plugin;
    public final EventChannel.EventSink eventSink;

    public RotationSensorListener(SensorPlugin plugin, EventChannel.EventSink eventSink) {
        this.plugin = plugin;
        this.eventSink = eventSink;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        if (this.plugin.accuracy != accuracy) {
            this.plugin.accuracy = accuracy;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Accuracy 0 is the unreliable status. The plugin field also starts at 0, so nothing is
        // sent until the first accuracy report.
        if (this.plugin.accuracy == 0) {
            return;
        }
        float[] rotationVector = event.values;
        // The window manager is null while no activity is attached, and without it the display
        // rotation is unknown.
        if (this.plugin.windowManager == null) {
            return;
        }
        float[] R = new float[9];
        SensorManager.getRotationMatrixFromVector(R, rotationVector);
        float[] orientation = new float[3];
        SensorManager.getOrientation(R, orientation);
        // These are the defaults for ROTATION_0: device X stays X and device Y maps to world Z.
        int worldAxisForDeviceAxisX = SensorManager.AXIS_X;
        int worldAxisForDeviceAxisY = SensorManager.AXIS_Z;
        double azimuth;
        int rotation = this.plugin.windowManager.getDefaultDisplay().getRotation();
        if (rotation != Surface.ROTATION_90) {
            if (rotation == Surface.ROTATION_180) {
                worldAxisForDeviceAxisX = SensorManager.AXIS_MINUS_X;
                worldAxisForDeviceAxisY = SensorManager.AXIS_MINUS_Z;
                azimuth = orientation[0] + orientation[2];
            } else if (rotation != Surface.ROTATION_270) {
                azimuth = orientation[0] - orientation[2];
            } else {
                worldAxisForDeviceAxisX = SensorManager.AXIS_MINUS_Z;
                worldAxisForDeviceAxisY = SensorManager.AXIS_X;
                azimuth = (orientation[0] - orientation[1]) - (Math.PI / 2.0d);
            }
        } else {
            // ROTATION_90 maps device X to Z and Y to -X, and adds π/2 to yaw plus pitch for the
            // azimuth.
            worldAxisForDeviceAxisX = SensorManager.AXIS_Z;
            worldAxisForDeviceAxisY = SensorManager.AXIS_MINUS_X;
            azimuth = (Math.PI / 2.0d) + (orientation[0] + orientation[1]);
        }
        float[] adjustedRotationMatrix = new float[9];
        SensorManager.remapCoordinateSystem(R, worldAxisForDeviceAxisX, worldAxisForDeviceAxisY, adjustedRotationMatrix);
        float[] adjustedOrientation = new float[3];
        SensorManager.getOrientation(adjustedRotationMatrix, adjustedOrientation);
        // Pitch and roll come from the remapped matrix and are negated, while azimuth comes from
        // the unremapped orientation above.
        double pitch = -adjustedOrientation[1];
        double roll = -adjustedOrientation[2];
        double accuracyCone;
        double headingAccuracy = Double.NaN;
        // values[4], when present, is the heading accuracy in radians and is negative when
        // unavailable. For example, 0.1 rad becomes about 5.73°, and -1 becomes NaN.
        if (rotationVector.length >= 5 && (headingAccuracy = rotationVector[4]) >= 0.0f) {
            headingAccuracy = Math.toDegrees(headingAccuracy);
        } else {
            headingAccuracy = Double.NaN;
        }
        // Applies per-status bounds. HIGH with 5.73° gives min(5.73, 10) = 5.73, MEDIUM with 20°
        // gives 15, and LOW with 10° gives max(10, 25) = 25. NaN falls back to 5, 15 or 35.
        switch (this.plugin.accuracy) {
            case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
                accuracyCone = Double.isNaN(headingAccuracy) ? 35.0d : Math.max(headingAccuracy, 25.0d);
                break;
            case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
                accuracyCone = Double.isNaN(headingAccuracy) ? 15.0d : Math.min(headingAccuracy, 15.0d);
                break;
            case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
                accuracyCone = Double.isNaN(headingAccuracy) ? 5.0d : Math.min(headingAccuracy, 10.0d);
                break;
            default:
                accuracyCone = Double.isNaN(headingAccuracy) ? 35.0d : headingAccuracy;
                break;
        }
        // The angles are converted here; the cone is already in degrees.
        this.eventSink.success(new double[] {Math.toDegrees(pitch), Math.toDegrees(roll), Math.toDegrees(azimuth), accuracyCone});
    }
}
