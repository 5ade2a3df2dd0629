/* Stand-in for the host platform: a tree view control and the tree state its client reports. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeCheckListener;

public class TreeView extends Control {

    public TreeState getTreeState() {
        throw new UnsupportedOperationException("form runtime: TreeView.getTreeState is not in the stand-in yet");
    }

    public void addTreeNodeCheckListener(TreeNodeCheckListener listener) {
        throw new UnsupportedOperationException("form runtime: TreeView.addTreeNodeCheckListener is not in the stand-in yet");
    }

    public void addNode(TreeNode node) {
        throw new UnsupportedOperationException("form runtime: TreeView.addNode is not in the stand-in yet");
    }

    public void updateNode(TreeNode node) {
        throw new UnsupportedOperationException("form runtime: TreeView.updateNode is not in the stand-in yet");
    }

    public void checkNodes(List<TreeNode> nodes) {
        throw new UnsupportedOperationException("form runtime: TreeView.checkNodes is not in the stand-in yet");
    }

    public void uncheckNodes(List<String> nodeIds) {
        throw new UnsupportedOperationException("form runtime: TreeView.uncheckNodes is not in the stand-in yet");
    }

    /**
     * The focused, selected and checked nodes of a tree, each node as a map of its attributes.
     */
    public static class TreeState {

        private Map<String, Object> focusNode;

        private List<Map<String, Object>> selectedNodes = new ArrayList<>();

        private List<Map<String, String>> checkedNodes = new ArrayList<>();

        public Map<String, Object> getFocusNode() {
            return focusNode;
        }

        public void setFocusNode(Map<String, Object> focusNode) {
            this.focusNode = focusNode;
        }

        public List<Map<String, Object>> getSelectedNodes() {
            return selectedNodes;
        }

        public void setSelectedNodes(List<Map<String, Object>> selectedNodes) {
            this.selectedNodes = selectedNodes;
        }

        public List<Map<String, String>> getCheckedNodes() {
            return checkedNodes;
        }

        public void setCheckedNodes(List<Map<String, String>> checkedNodes) {
            this.checkedNodes = checkedNodes;
        }
    }
}
