/* Stand-in for the host platform: looks up a platform service by its interface. */
package kd.bos.service;

public class ServiceFactory {

    private ServiceFactory() {
    }

    public static <T> T getService(Class<T> serviceClass) {
        throw new UnsupportedOperationException("services: ServiceFactory.getService(" + serviceClass.getName()
                + ") is not in the stand-in yet");
    }
}
