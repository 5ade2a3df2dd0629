/* Stand-in for the host platform: the argument of a click on a timeline option. */
package kd.bos.form.control;

public class TimelineOptionClickArg {

    private String optionKey;

    public TimelineOptionClickArg(String optionKey) {
        this.optionKey = optionKey;
    }

    public String getOptionKey() {
        return optionKey;
    }

    public void setOptionKey(String optionKey) {
        this.optionKey = optionKey;
    }
}
