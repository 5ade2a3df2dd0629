/* Stand-in for the host platform: a timeline control showing timeline options. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.TimelineListener;

public class Timeline extends Control {

    public void addTimelineListener(TimelineListener listener) {
        listen(listener);
    }

    /**
     * Only journals key and text; the platform control sends options to its client.
     */
    public void setClientTimelineOptions(List<TimelineOption> timelineOptions) {
        List<String> shown = new ArrayList<>();
        for (TimelineOption option : timelineOptions) {
            TimelineContentOption content = option.getContent();
            shown.add((option.getKey() == null ? "" : "[" + option.getKey() + "] ")
                    + (content == null ? "" : content.getTitle() + ": " + content.getDescription()));
        }
        journal("setClientTimelineOptions", shown);
    }
}
