/* Stand-in for the host platform: a toolbar control whose item clicks go to an item click listener. */
package kd.bos.form.control;

import kd.bos.form.control.events.ItemClickListener;

public class Toolbar extends Control {

    public void addItemClickListener(ItemClickListener listener) {
        throw new UnsupportedOperationException("form runtime: Toolbar.addItemClickListener is not in the stand-in yet");
    }
}
