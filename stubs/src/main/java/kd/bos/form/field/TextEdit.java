/* Stand-in for the host platform: a text field control, optionally shown as a hyperlink. */
package kd.bos.form.field;

import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickListener;

public class TextEdit extends Control {

    public void addHyperClickListener(HyperLinkClickListener listener) {
        listen(listener);
    }
}
