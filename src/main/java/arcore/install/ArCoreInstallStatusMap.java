/*
 * Maps ArCoreApk.InstallStatus ordinals to case numbers, filled once at class load.
 */
package arcore.install;

import com.google.ar.core.ArCoreApk;

public abstract class ArCoreInstallStatusMap {
    public static final int[] $SwitchMap$com$google$ar$core$ArCoreApk$InstallStatus;

    static {
        // Only INSTALL_REQUESTED is set to 1; other statuses stay 0.
        int[] map = new int[ArCoreApk.InstallStatus.values().length];
        try {
            map[ArCoreApk.InstallStatus.INSTALL_REQUESTED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            // constant not present in this library version
        }
        $SwitchMap$com$google$ar$core$ArCoreApk$InstallStatus = map;
    }
}
