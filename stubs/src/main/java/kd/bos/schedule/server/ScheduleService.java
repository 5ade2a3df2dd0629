/* Stand-in for the host platform: the scheduler service running on this node. */
package kd.bos.schedule.server;

import kd.bos.schedule.api.JobDao;
import kd.bos.schedule.api.TaskDao;
import standin.Settings;

public class ScheduleService {

    private final ObjectFactory objectFactory = new ObjectFactory() {

        private final JobDao jobDao = new StoreJobDao();

        private final TaskDao taskDao = new StoreTaskDao();

        @Override
        public JobDao getJobDao() {
            return jobDao;
        }

        @Override
        public TaskDao getTaskDao() {
            return taskDao;
        }
    };

    /** Null when the settings say the schedule service is not running (scheduleService false). */
    public static ScheduleService getInstance() {
        return Settings.bool("scheduleService", true) ? new ScheduleService() : null;
    }

    /** Its JobDao and TaskDao work on the store. */
    public ObjectFactory getObjectFactory() {
        return objectFactory;
    }
}
