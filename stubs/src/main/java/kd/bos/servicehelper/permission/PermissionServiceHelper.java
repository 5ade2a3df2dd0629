/* Stand-in for the host platform: permission services (admin apps, admin and super users, system apps). */
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.permission.api.AdminAppResult;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import standin.Settings;

/**
 * The settings describe the current user only, so the user id arguments are not looked at.
 */
public class PermissionServiceHelper {

    private PermissionServiceHelper() {
    }

    /**
     * A range applies when the settings have adminAppRange (even empty); the ids come in a new
     * list, since callers remove from it.
     */
    public static AdminAppResult getAdminApps(long userId) {
        boolean range = Settings.has("adminAppRange");
        return new AdminAppResult(range, new ArrayList<>(Settings.strings("adminAppRange")));
    }

    public static boolean isAdminUser(long userId) {
        return Settings.bool("adminUser", false);
    }

    public static boolean isSuperUser(long userId) {
        return Settings.bool("superUser", false);
    }

    /**
     * The settings' sysApps: their numbers (looked up among the store's apps, an id with no app
     * row gives none) when returnNumbers is true, the ids otherwise. Every caller passes false
     * as the second flag.
     */
    public static List<String> queryAllSysApp(boolean returnNumbers, boolean secondFlag) {
        List<String> apps = new ArrayList<>();
        for (String appId : Settings.strings("sysApps")) {
            if (!returnNumbers) {
                apps.add(appId);
                continue;
            }
            String number = BizAppServiceHelp.getAppNumByAppId(appId);
            if (number != null) {
                apps.add(number);
            }
        }
        return apps;
    }
}
