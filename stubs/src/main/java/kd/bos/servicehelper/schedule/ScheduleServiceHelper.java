/* Stand-in for the host platform: scheduler queries (tasks, the schedules of a job). */
package kd.bos.servicehelper.schedule;

import java.util.Set;

import kd.bos.schedule.api.TaskInfo;

public class ScheduleServiceHelper {

    private ScheduleServiceHelper() {
    }

    public static TaskInfo queryTask(String taskId) {
        throw new UnsupportedOperationException("scheduler: ScheduleServiceHelper.queryTask is not in the stand-in yet");
    }

    public static Set<String> getScheduleIdByJob(String jobId) {
        throw new UnsupportedOperationException("scheduler: ScheduleServiceHelper.getScheduleIdByJob is not in the stand-in yet");
    }
}
