/* Stand-in for the host platform: an update of a timeline control. */
package kd.bos.form.control.events;

import java.util.EventObject;

public class TimelineEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public TimelineEvent(Object source) {
        super(source);
    }
}
