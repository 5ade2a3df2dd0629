/*
 * Diagnosis of a task in status SCHEDULED.
 */
package kd.bos.schedule.analyse;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;

public class ScheduleTaskAnalyse extends AbstractTaskAnalyse {

    public ScheduleTaskAnalyse(IFormView view) {
        super(view);
    }

    @Override
    public String getAnalyseTimelineKey() {
        return "scheduletask";
    }

    /**
     * A task whose dispatch time has passed should have been dispatched already.
     */
    @Override
    protected String conclusion(DynamicObject task) {
        Date dispatchTime = (Date) task.get("dispatchtime");
        return String.format(dispatchTime != null && dispatchTime.before(new Date())
            ? ResManager.loadKDString("已过分派时间%s，任务仍未分派，请检查作业、调度计划和调度服务。", "ScheduleTaskAnalyse_0", BOS_SCHEDULE_FORMPLUGIN)
            : ResManager.loadKDString("任务等待调度，将于%s分派。", "ScheduleTaskAnalyse_1", BOS_SCHEDULE_FORMPLUGIN),
            time(dispatchTime));
    }
}
