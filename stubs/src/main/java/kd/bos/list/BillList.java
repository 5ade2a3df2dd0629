/* Stand-in for the host platform: the bill list control of a list page. */
package kd.bos.list;

import kd.bos.form.control.Control;
import kd.bos.mvc.list.ListView;

public class BillList extends Control {

    public void clearSelection() {
        ((ListView) getView()).clearSelection();
    }
}
