/* Stand-in for the host platform: a base-data picker field control. */
package kd.bos.form.field;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeQuickAddNewListener;

public class BasedataEdit extends Control {

    public IDataEntityProperty getProperty() {
        return getView().getModel().getProperty(getKey());
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        listen(listener);
    }

    public void addBeforeQuickAddNewListener(BeforeQuickAddNewListener listener) {
        listen(listener);
    }
}
