/* Stand-in for the host platform: a progress bar control that ticks its progress listeners. */
package kd.bos.form.control;

import kd.bos.form.control.events.ProgresssListener;

public class ProgressBar extends Control {

    public void addProgressListener(ProgresssListener listener) {
        listen(listener);
    }

    public void stop() {
        journal("stop");
    }
}
