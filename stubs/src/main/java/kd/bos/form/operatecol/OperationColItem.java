/* Stand-in for the host platform: one item of a list's operation column. */
package kd.bos.form.operatecol;

public class OperationColItem {

    private boolean visible;

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
