/* Stand-in for the host platform: a tree node checked or unchecked. */
package kd.bos.form.control.events;

import java.util.EventObject;

public class TreeNodeCheckEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private boolean checked;

    public TreeNodeCheckEvent(Object source, boolean checked) {
        super(source);
        this.checked = checked;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
