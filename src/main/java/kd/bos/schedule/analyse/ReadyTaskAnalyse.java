/*
 * Diagnosis of a task in status READY.
 */
package kd.bos.schedule.analyse;

import kd.bos.form.IFormView;

public class ReadyTaskAnalyse extends AbstractTaskAnalyse {

    public ReadyTaskAnalyse(IFormView view) {
        super(view);
    }

    @Override
    public String getAnalyseTimelineKey() {
        return "readytask";
    }
}
