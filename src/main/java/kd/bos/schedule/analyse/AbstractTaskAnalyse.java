/*
 * Base of the task diagnosis analysers that TaskAnalysePlugin picks by task status. Each analyser
 * holds the diagnosis form's view, names the timeline control it fills, runs the next diagnosis
 * step in analyse() and reacts to clicks on the options it put on its timeline.
 */
package kd.bos.schedule.analyse;

import kd.bos.form.IFormView;

public abstract class AbstractTaskAnalyse {

    protected final IFormView view;

    protected AbstractTaskAnalyse(IFormView view) {
        this.view = view;
    }

    /**
     * The key of the timeline control on the diagnosis form that this analyser fills.
     */
    public abstract String getAnalyseTimelineKey();

    /**
     * Runs the next step of the diagnosis.
     */
    public void analyse() {
        throw new UnsupportedOperationException("task diagnosis: comes with the run-log issue");
    }

    /**
     * Handles a click on a timeline option that this analyser added.
     */
    public void optionClick(String optionKey) {
        throw new UnsupportedOperationException("task diagnosis: comes with the run-log issue");
    }
}
