/* Stand-in for the host platform: a search box control that reports the entered text. */
package kd.bos.form.control;

import kd.bos.form.control.events.SearchEnterListener;

public class Search extends Control {

    public void addEnterListener(SearchEnterListener listener) {
        listen(listener);
    }
}
