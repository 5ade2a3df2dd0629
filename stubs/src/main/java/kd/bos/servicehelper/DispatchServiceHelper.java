/* Stand-in for the host platform: calls a named service method of an app. */
package kd.bos.servicehelper;

public class DispatchServiceHelper {

    private DispatchServiceHelper() {
    }

    public static Object invokeBOSService(String appId, String serviceName, String methodName, Object... params) {
        throw new UnsupportedOperationException("scheduler: DispatchServiceHelper.invokeBOSService is not in the stand-in yet");
    }
}
