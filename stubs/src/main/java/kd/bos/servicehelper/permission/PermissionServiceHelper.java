/* Stand-in for the host platform: permission services (admin apps, admin and super users, system apps). */
package kd.bos.servicehelper.permission;

import java.util.List;

import kd.bos.permission.api.AdminAppResult;

public class PermissionServiceHelper {

    private PermissionServiceHelper() {
    }

    public static AdminAppResult getAdminApps(long userId) {
        throw new UnsupportedOperationException("services: PermissionServiceHelper.getAdminApps is not in the stand-in yet");
    }

    public static boolean isAdminUser(long userId) {
        throw new UnsupportedOperationException("services: PermissionServiceHelper.isAdminUser is not in the stand-in yet");
    }

    public static boolean isSuperUser(long userId) {
        throw new UnsupportedOperationException("services: PermissionServiceHelper.isSuperUser is not in the stand-in yet");
    }

    /**
     * The system apps: numbers when returnNumbers is true, ids otherwise (so the callers use it).
     * Every caller passes false as the second flag.
     */
    public static List<String> queryAllSysApp(boolean returnNumbers, boolean secondFlag) {
        throw new UnsupportedOperationException("services: PermissionServiceHelper.queryAllSysApp is not in the stand-in yet");
    }
}
