/*
 * Diagnosis of a task in status SCHEDULED.
 */
package kd.bos.schedule.analyse;

import kd.bos.form.IFormView;

public class ScheduleTaskAnalyse extends AbstractTaskAnalyse {

    public ScheduleTaskAnalyse(IFormView view) {
        super(view);
    }

    @Override
    public String getAnalyseTimelineKey() {
        return "scheduletask";
    }
}
