/* Stand-in for the host platform: one entry of a timeline control. */
package kd.bos.form.control;

public class TimelineOption {

    private TimelineContentOption content;

    public TimelineContentOption getContent() {
        return content;
    }

    public void setContent(TimelineContentOption content) {
        this.content = content;
    }
}
