/* Stand-in for the host platform: one entry of a timeline control. */
package kd.bos.form.control;

public class TimelineOption {

    private TimelineContentOption content;

    /** The key a click on this entry hands to the timeline's listeners; null when not clickable. */
    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public TimelineContentOption getContent() {
        return content;
    }

    public void setContent(TimelineContentOption content) {
        this.content = content;
    }
}
