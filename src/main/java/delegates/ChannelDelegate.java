package delegates;

import app.sensor.SensorPlugin;

/**
 * Merged runnable: kind picks the action. Kind 23 is the light meter's keep-screen-on request on
 * app.sensor.SensorPlugin.
 */
public final class ChannelDelegate implements Runnable {
    public final Object target;
    public final int kind;

    public ChannelDelegate(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 23: {
                // Held until the activity or the engine detaches, as sensors.SensorPlugin does.
                SensorPlugin plugin = (SensorPlugin) this.target;
                plugin.screenOnHeld = true;
                plugin.updateWindowFlags();
                break;
            }
            default:
                break;
        }
    }
}
