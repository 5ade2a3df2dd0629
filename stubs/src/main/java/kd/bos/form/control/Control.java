/* Stand-in for the host platform: a control of a form; it keeps its listeners and writes what a plug-in does to it into the journal. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickListener;
import standin.Journal;

public class Control {

    private String key;

    private IFormView view;

    private final List<Object> listeners = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    /** Every listener added to the control, of any kind. */
    public List<Object> getListeners() {
        return listeners;
    }

    protected void listen(Object listener) {
        listeners.add(listener);
    }

    public void addClickListener(ClickListener listener) {
        listen(listener);
    }

    public void addItemClickListener(ItemClickListener listener) {
        listen(listener);
    }

    protected void journal(String what, Object... args) {
        Journal.log(key + "." + what, args);
    }
}
