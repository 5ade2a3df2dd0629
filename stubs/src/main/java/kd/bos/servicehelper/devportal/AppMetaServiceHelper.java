/* Stand-in for the host platform: app metadata services of the developer portal. */
package kd.bos.servicehelper.devportal;

public class AppMetaServiceHelper {

    private AppMetaServiceHelper() {
    }

    public static String getDeveloperInfo() {
        throw new UnsupportedOperationException("services: AppMetaServiceHelper.getDeveloperInfo is not in the stand-in yet");
    }
}
