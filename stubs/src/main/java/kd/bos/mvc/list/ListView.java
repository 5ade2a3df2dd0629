/* Stand-in for the host platform: the view of a list page (the plug-ins cast getView() to it). */
package kd.bos.mvc.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

public abstract class ListView implements IFormView {

    public ListSelectedRowCollection getSelectedRows() {
        throw new UnsupportedOperationException("form runtime: list view selected rows are not in the stand-in yet");
    }

    public void clearSelection() {
        throw new UnsupportedOperationException("form runtime: list view selection is not in the stand-in yet");
    }

    public void setNeedRefreshTree(boolean needRefreshTree) {
        throw new UnsupportedOperationException("form runtime: list view tree refresh is not in the stand-in yet");
    }
}
