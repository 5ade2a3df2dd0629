/* Stand-in for the host platform: a drop-down field control. */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;

public class ComboEdit extends Control {

    /**
     * This stub only writes each value=caption pair to the journal, whereas the platform's
     * ComboEdit sends the new items to the page's drop-down.
     */
    public void setComboItems(List<ComboItem> comboItems) {
        List<String> items = new ArrayList<>();
        for (ComboItem item : comboItems) {
            items.add(item.getValue() + "=" + item.getCaption());
        }
        journal("setComboItems", items);
    }

    public void updateComboItems(List<ComboItemUpdateDto> comboItemUpdateDtos) {
        List<String> items = new ArrayList<>();
        for (ComboItemUpdateDto item : comboItemUpdateDtos) {
            items.add(item.getValue() + (item.isItemVisible() ? " visible" : " hidden"));
        }
        journal("updateComboItems", items);
    }

    public void selectedStore(ComboItem comboItem) {
        journal("selectedStore", comboItem.getValue());
    }
}
