/* Stand-in for the host platform: a base-data picker field control. */
package kd.bos.form.field;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeQuickAddNewListener;

public class BasedataEdit extends Control {

    public IDataEntityProperty getProperty() {
        throw new UnsupportedOperationException("form runtime: BasedataEdit.getProperty is not in the stand-in yet");
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        throw new UnsupportedOperationException("form runtime: BasedataEdit.addBeforeF7SelectListener is not in the stand-in yet");
    }

    public void addBeforeQuickAddNewListener(BeforeQuickAddNewListener listener) {
        throw new UnsupportedOperationException("form runtime: BasedataEdit.addBeforeQuickAddNewListener is not in the stand-in yet");
    }
}
