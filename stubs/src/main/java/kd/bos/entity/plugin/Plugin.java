/* Stand-in for the host platform: plug-in facts of the running platform. */
package kd.bos.entity.plugin;

public class Plugin {

    /**
     * Whether the script platform is enabled, so script plug-ins may run.
     */
    public static boolean enableRunKingScript() {
        throw new UnsupportedOperationException("services: Plugin.enableRunKingScript is not in the stand-in yet");
    }
}
