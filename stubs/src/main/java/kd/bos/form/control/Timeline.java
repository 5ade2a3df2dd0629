/* Stand-in for the host platform: a timeline control showing timeline options. */
package kd.bos.form.control;

import java.util.List;

import kd.bos.form.control.events.TimelineListener;

public class Timeline extends Control {

    public void addTimelineListener(TimelineListener listener) {
        throw new UnsupportedOperationException("form runtime: Timeline.addTimelineListener is not in the stand-in yet");
    }

    public void setClientTimelineOptions(List<TimelineOption> timelineOptions) {
        throw new UnsupportedOperationException("form runtime: Timeline.setClientTimelineOptions is not in the stand-in yet");
    }
}
