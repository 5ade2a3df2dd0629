/* Stand-in for the host platform: facts about the running platform. */
package kd.bos.entity;

public class BOSRuntime {

    /**
     * Whether the app belongs to the platform's own (BOS) apps.
     */
    public static boolean isBOSApp(String appId) {
        throw new UnsupportedOperationException("services: BOSRuntime.isBOSApp is not in the stand-in yet");
    }
}
