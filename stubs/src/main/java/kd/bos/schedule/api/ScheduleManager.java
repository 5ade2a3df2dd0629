/* Stand-in for the host platform: the scheduler's management service. */
package kd.bos.schedule.api;

import java.util.List;

public interface ScheduleManager {

    void enableJob(String jobId);

    void disableJob(String jobId);

    void enableSchedule(String scheduleId);

    void disableSchedule(String scheduleId);

    void batchUpdateJob(List<String> jobIds);
}
