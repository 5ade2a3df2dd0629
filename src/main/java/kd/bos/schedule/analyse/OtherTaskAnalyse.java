/*
 * Diagnosis of a task in any other status.
 */
package kd.bos.schedule.analyse;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;

/**
 * Fills the "othertask" timeline, and its last diagnosis step reports the task's stored status,
 * its end time and any error text.
 */
public class OtherTaskAnalyse extends AbstractTaskAnalyse {

    public OtherTaskAnalyse(IFormView view) {
        super(view);
    }

    @Override
    public String getAnalyseTimelineKey() {
        return "othertask";
    }

    @Override
    protected String conclusion(DynamicObject task) {
        // A null error message becomes "" so the third placeholder never prints "null"; an unset
        // end time also formats as "" through time().
        String errorMsg = task.getString("errormsg");
        return String.format(ResManager.loadKDString("任务已结束：%1$s，结束时间：%2$s。%3$s", "OtherTaskAnalyse_0", BOS_SCHEDULE_FORMPLUGIN),
            task.getString("status"), time(task.get("endtime")), errorMsg == null ? "" : errorMsg);
    }
}
