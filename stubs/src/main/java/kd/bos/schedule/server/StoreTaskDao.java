/* Stand-in for the host platform: the scheduler's task store, working on the store's sch_task rows. */
package kd.bos.schedule.server;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.schedule.api.TaskDao;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import standin.Store;

public class StoreTaskDao implements TaskDao {

    /** The task of sch_task, or null. */
    @Override
    public TaskInfo get(String taskId) {
        return ScheduleServiceHelper.queryTask(taskId);
    }

    /**
     * Sets status and statusdesc of a task that is still SCHEDULED or READY (one that started
     * meanwhile is left alone); true when it did.
     */
    @Override
    public boolean updateStatus(String taskId, String status, String statusDesc) {
        DynamicObject task = taskId == null ? null : Store.load("sch_task", taskId);
        if (task == null) {
            return false;
        }
        String current = task.getString("status");
        if (!"SCHEDULED".equals(current) && !"READY".equals(current)) {
            return false;
        }
        task.set("status", status);
        task.set("statusdesc", statusDesc);
        Store.save(task);
        return true;
    }
}
