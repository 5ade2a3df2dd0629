/* Stand-in for the host platform: the app group of this instance (gray upgrade state). */
package kd.bos.instance;

public class AppGroup {

    private AppGroup() {
    }

    public static boolean isGrayUpgrade() {
        throw new UnsupportedOperationException("services: AppGroup.isGrayUpgrade is not in the stand-in yet");
    }
}
