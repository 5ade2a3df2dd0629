/* Stand-in for the host platform: the tree model behind a tree list page. */
package kd.bos.list;

import kd.bos.entity.tree.TreeNode;

public interface ITreeModel {

    TreeNode getRoot();

    void setRoot(TreeNode root);

    void setCurrentNodeId(Object nodeId);
}
