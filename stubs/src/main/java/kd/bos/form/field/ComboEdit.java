/* Stand-in for the host platform: a drop-down field control. */
package kd.bos.form.field;

import java.util.List;

import kd.bos.form.control.Control;

public class ComboEdit extends Control {

    public void setComboItems(List<ComboItem> comboItems) {
        throw new UnsupportedOperationException("form runtime: ComboEdit.setComboItems is not in the stand-in yet");
    }

    public void updateComboItems(List<ComboItemUpdateDto> comboItemUpdateDtos) {
        throw new UnsupportedOperationException("form runtime: ComboEdit.updateComboItems is not in the stand-in yet");
    }

    public void selectedStore(ComboItem comboItem) {
        throw new UnsupportedOperationException("form runtime: ComboEdit.selectedStore is not in the stand-in yet");
    }
}
