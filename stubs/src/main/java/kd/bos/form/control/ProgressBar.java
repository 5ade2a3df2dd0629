/* Stand-in for the host platform: a progress bar control that ticks a progress listener. */
package kd.bos.form.control;

import kd.bos.form.control.events.ProgresssListener;

public class ProgressBar extends Control {

    public void addProgressListener(ProgresssListener listener) {
        throw new UnsupportedOperationException("form runtime: ProgressBar.addProgressListener is not in the stand-in yet");
    }

    public void stop() {
        throw new UnsupportedOperationException("form runtime: ProgressBar.stop is not in the stand-in yet");
    }
}
