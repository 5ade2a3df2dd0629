/*
 * Diagnosis of a task in any other status.
 */
package kd.bos.schedule.analyse;

import kd.bos.form.IFormView;

public class OtherTaskAnalyse extends AbstractTaskAnalyse {

    public OtherTaskAnalyse(IFormView view) {
        super(view);
    }

    @Override
    public String getAnalyseTimelineKey() {
        return "othertask";
    }
}
