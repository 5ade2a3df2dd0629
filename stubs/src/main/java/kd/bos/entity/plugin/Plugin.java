/* Stand-in for the host platform: plug-in facts of the running platform. */
package kd.bos.entity.plugin;

import standin.Settings;

public class Plugin {

    /**
     * Whether the script platform is enabled, so script plug-ins may run.
     */
    public static boolean enableRunKingScript() {
        return Settings.bool("scriptPlatform", false);
    }
}
