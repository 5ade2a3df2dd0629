/* Stand-in for the host platform: receives clicks on toolbar items. */
package kd.bos.form.control.events;

public interface ItemClickListener {

    void itemClick(ItemClickEvent evt);
}
