/* Stand-in for the host platform: the scheduler's factory of data access objects. */
package kd.bos.schedule.server;

import kd.bos.schedule.api.JobDao;
import kd.bos.schedule.api.TaskDao;

public interface ObjectFactory {

    JobDao getJobDao();

    TaskDao getTaskDao();
}
