/* Stand-in for the host platform: the bill list control of a list page. */
package kd.bos.list;

import kd.bos.form.control.Control;

public class BillList extends Control {

    public void clearSelection() {
        throw new UnsupportedOperationException("form runtime: bill list selection is not in the stand-in yet");
    }
}
