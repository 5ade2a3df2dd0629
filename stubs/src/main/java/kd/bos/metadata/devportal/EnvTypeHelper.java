/* Stand-in for the host platform: tells the kind of environment (production or not). */
package kd.bos.metadata.devportal;

import standin.Settings;

public class EnvTypeHelper {

    private EnvTypeHelper() {
    }

    public static boolean isProductEnv() {
        return Settings.bool("productEnv", false);
    }
}
