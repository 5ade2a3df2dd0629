/* Stand-in for the host platform: looks up a platform service by its interface. */
package kd.bos.service;

import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.server.JournalScheduleManager;
import kd.bos.service.metadata.GrayMetadataService;
import kd.bos.service.metadata.MetadataService;

public class ServiceFactory {

    private ServiceFactory() {
    }

    /** The metadata service and the scheduler's ScheduleManager; any other service is not in the stand-in. */
    public static <T> T getService(Class<T> serviceClass) {
        if (serviceClass == MetadataService.class) {
            return serviceClass.cast(new GrayMetadataService());
        }
        if (serviceClass == ScheduleManager.class) {
            return serviceClass.cast(new JournalScheduleManager());
        }
        throw new UnsupportedOperationException("services: ServiceFactory.getService(" + serviceClass.getName()
                + ") is not in the stand-in");
    }
}
