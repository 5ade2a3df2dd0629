/* Stand-in for the host platform: the title and description shown by a timeline entry. */
package kd.bos.form.control;

import kd.bos.dataentity.entity.LocaleString;

public class TimelineContentOption {

    private LocaleString title;

    private LocaleString description;

    public TimelineContentOption(LocaleString title, LocaleString description) {
        this.title = title;
        this.description = description;
    }

    public LocaleString getTitle() {
        return title;
    }

    public void setTitle(LocaleString title) {
        this.title = title;
    }

    public LocaleString getDescription() {
        return description;
    }

    public void setDescription(LocaleString description) {
        this.description = description;
    }
}
