/* Stand-in for the host platform: the view of a tree list page. */
package kd.bos.list;

import kd.bos.form.IFormView;

public interface ITreeListView extends IFormView {

    ITreeModel getTreeModel();
}
