/* Stand-in for the host platform: system management services (disabled apps and clouds). */
package kd.bos.servicehelper.smc;

import java.util.Set;

public class ManageServiceHelper {

    private ManageServiceHelper() {
    }

    public static Set<String> getDisabledAppIds() {
        throw new UnsupportedOperationException("services: ManageServiceHelper.getDisabledAppIds is not in the stand-in yet");
    }

    public static Set<String> getDisabledCloudIds() {
        throw new UnsupportedOperationException("services: ManageServiceHelper.getDisabledCloudIds is not in the stand-in yet");
    }
}
