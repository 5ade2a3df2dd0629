/* Stand-in for the host platform: a change to one drop-down item, found by its value. */
package kd.bos.form.field;

public class ComboItemUpdateDto {

    private String value;

    private boolean itemVisible = true;

    public ComboItemUpdateDto(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isItemVisible() {
        return itemVisible;
    }

    public void setItemVisible(boolean itemVisible) {
        this.itemVisible = itemVisible;
    }
}
