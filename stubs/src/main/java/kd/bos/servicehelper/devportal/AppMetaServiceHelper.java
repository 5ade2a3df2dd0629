/* Stand-in for the host platform: app metadata services of the developer portal. */
package kd.bos.servicehelper.devportal;

import standin.Settings;

public class AppMetaServiceHelper {

    private AppMetaServiceHelper() {
    }

    public static String getDeveloperInfo() {
        return Settings.string("developerInfo", "");
    }
}
