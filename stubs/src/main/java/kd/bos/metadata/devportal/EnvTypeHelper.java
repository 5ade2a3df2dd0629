/* Stand-in for the host platform: tells the kind of environment (production or not). */
package kd.bos.metadata.devportal;

public class EnvTypeHelper {

    private EnvTypeHelper() {
    }

    public static boolean isProductEnv() {
        throw new UnsupportedOperationException("services: EnvTypeHelper.isProductEnv is not in the stand-in yet");
    }
}
