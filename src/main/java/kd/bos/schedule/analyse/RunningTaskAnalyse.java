/*
 * Diagnosis of a task in status BEGIN.
 */
package kd.bos.schedule.analyse;

import kd.bos.form.IFormView;

public class RunningTaskAnalyse extends AbstractTaskAnalyse {

    public RunningTaskAnalyse(IFormView view) {
        super(view);
    }

    @Override
    public String getAnalyseTimelineKey() {
        return "runningtask";
    }
}
