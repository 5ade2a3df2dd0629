/* Stand-in for the host platform: a tree view control and the tree state its client reports. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeCheckListener;

public class TreeView extends Control {

    private final TreeState treeState = new TreeState();

    /** The tree state its client reports; the example's check step sets it. */
    public TreeState getTreeState() {
        return treeState;
    }

    public void addTreeNodeCheckListener(TreeNodeCheckListener listener) {
        listen(listener);
    }

    public void addNode(TreeNode node) {
        journal("addNode", text(node));
    }

    public void updateNode(TreeNode node) {
        journal("updateNode", text(node));
    }

    public void checkNodes(List<TreeNode> nodes) {
        List<String> ids = new ArrayList<>();
        for (TreeNode node : nodes) {
            ids.add(node.getId());
        }
        journal("checkNodes", ids);
    }

    public void uncheckNodes(List<String> nodeIds) {
        journal("uncheckNodes", nodeIds);
    }

    /** A node and its children as text: id "text" [children]. */
    public static String text(TreeNode node) {
        StringBuilder text = new StringBuilder(node.getId()).append(" \"").append(node.getText()).append('"');
        if (node.getChildren() != null && !node.getChildren().isEmpty()) {
            List<String> children = new ArrayList<>();
            for (TreeNode child : node.getChildren()) {
                children.add(text(child));
            }
            text.append(" [").append(String.join(", ", children)).append(']');
        }
        return text.toString();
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
