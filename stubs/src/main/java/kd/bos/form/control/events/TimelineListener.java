/* Stand-in for the host platform: receives timeline updates and option clicks. */
package kd.bos.form.control.events;

import kd.bos.form.control.TimelineOptionClickArg;

public interface TimelineListener {

    void update(TimelineEvent e);

    void optionClick(TimelineOptionClickArg e);
}
