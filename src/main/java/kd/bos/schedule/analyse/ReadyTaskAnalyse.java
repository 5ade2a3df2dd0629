/*
 * Diagnosis of a task in status READY.
 */
package kd.bos.schedule.analyse;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;

/**
 * Supplies the "readytask" timeline key, and the conclusion that the base class shows as the fifth
 * and last timeline entry.
 */
public class ReadyTaskAnalyse extends AbstractTaskAnalyse {

    public ReadyTaskAnalyse(IFormView view) {
        super(view);
    }

    @Override
    public String getAnalyseTimelineKey() {
        return "readytask";
    }

    @Override
    protected String conclusion(DynamicObject task) {
        // The dispatch time goes through time(), so a task with no dispatch time gets an empty
        // date in the sentence rather than "null" or an exception.
        return String.format(ResManager.loadKDString("任务已于%s分派，正在等待执行线程。", "ReadyTaskAnalyse_0", BOS_SCHEDULE_FORMPLUGIN),
            time(task.get("dispatchtime")));
    }
}
