/* Stand-in for the host platform: facts about the running platform. */
package kd.bos.entity;

import standin.Settings;

public class BOSRuntime {

    /**
     * Whether the app belongs to the platform's own (BOS) apps.
     */
    public static boolean isBOSApp(String appId) {
        return Settings.strings("bosApps").contains(appId);
    }
}
