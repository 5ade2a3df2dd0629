/* Stand-in for the host platform: scheduler queries (tasks, the schedules of a job). */
package kd.bos.servicehelper.schedule;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.schedule.api.TaskInfo;
import standin.Store;

public class ScheduleServiceHelper {

    private ScheduleServiceHelper() {
    }

    /** The sch_task row as a TaskInfo (id, status), or null when there is none. */
    public static TaskInfo queryTask(String taskId) {
        DynamicObject task = taskId == null ? null : Store.load("sch_task", taskId);
        return task == null ? null : new TaskInfo(String.valueOf(task.getPkValue()), task.getString("status"));
    }

    /** The ids of the sch_schedule rows whose job is this one. */
    public static Set<String> getScheduleIdByJob(String jobId) {
        Set<String> ids = new LinkedHashSet<>();
        for (DynamicObject schedule : Store.loadAll("sch_schedule")) {
            DynamicObject job = schedule.getDynamicObject("job");
            if (job != null && String.valueOf(job.getPkValue()).equals(jobId)) {
                ids.add(String.valueOf(schedule.getPkValue()));
            }
        }
        return ids;
    }
}
