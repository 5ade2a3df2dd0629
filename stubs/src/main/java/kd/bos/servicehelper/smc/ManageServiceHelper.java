/* Stand-in for the host platform: system management services (disabled apps and clouds). */
package kd.bos.servicehelper.smc;

import java.util.LinkedHashSet;
import java.util.Set;

import standin.Settings;

public class ManageServiceHelper {

    private ManageServiceHelper() {
    }

    /** The settings' disabledApps, as a new set the caller may change. */
    public static Set<String> getDisabledAppIds() {
        return new LinkedHashSet<>(Settings.strings("disabledApps"));
    }

    /** The settings' disabledClouds, as a new set the caller may change. */
    public static Set<String> getDisabledCloudIds() {
        return new LinkedHashSet<>(Settings.strings("disabledClouds"));
    }
}
