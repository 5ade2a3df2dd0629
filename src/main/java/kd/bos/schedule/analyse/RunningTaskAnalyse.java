/*
 * Diagnosis of a task in status BEGIN.
 */
package kd.bos.schedule.analyse;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;

/**
 * Supplies the "runningtask" timeline key and a conclusion built from the task's run time and
 * executor.
 */
public class RunningTaskAnalyse extends AbstractTaskAnalyse {

    public RunningTaskAnalyse(IFormView view) {
        super(view);
    }

    @Override
    public String getAnalyseTimelineKey() {
        return "runningtask";
    }

    @Override
    protected String conclusion(DynamicObject task) {
        // Positional placeholders keep the order explicit: %1$s takes the formatted run time (""
        // when unset) and %2$s the task's executor field as a string.
        return String.format(ResManager.loadKDString("任务于%1$s开始在%2$s上运行。", "RunningTaskAnalyse_0", BOS_SCHEDULE_FORMPLUGIN),
            time(task.get("runtime")), task.getString("executor"));
    }
}
