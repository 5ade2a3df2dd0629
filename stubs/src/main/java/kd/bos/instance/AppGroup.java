/* Stand-in for the host platform: the app group of this instance (gray upgrade state). */
package kd.bos.instance;

import standin.Settings;

public class AppGroup {

    private AppGroup() {
    }

    public static boolean isGrayUpgrade() {
        return Settings.bool("grayUpgrade", false);
    }
}
