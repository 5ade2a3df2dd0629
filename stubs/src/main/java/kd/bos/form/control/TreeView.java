/* Stand-in for the host platform: a tree view control and the tree state its client reports. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeCheckListener;

public class TreeView extends Control {

    private final TreeState treeState = new TreeState();

    /** The tree its client shows: the last node added or updated. */
    private TreeNode shown;

    /** The tree state its client reports; the example's check step sets it. */
    public TreeState getTreeState() {
        return treeState;
    }

    public void addTreeNodeCheckListener(TreeNodeCheckListener listener) {
        listen(listener);
    }

    public void addNode(TreeNode node) {
        shown = node;
        journal("addNode", text(node));
    }

    public void updateNode(TreeNode node) {
        shown = node;
        journal("updateNode", text(node));
    }

    /**
     * The client's report after the user ticked exactly these nodes: each one, with its
     * attributes in the shown tree, is checked.
     */
    public void ticked(List<String> nodeIds) {
        treeState.checkedNodes.clear();
        for (String id : nodeIds) {
            tick(shownNode(id), true, false);
        }
    }

    private TreeNode shownNode(String id) {
        TreeNode node = shown == null ? null : shown.getTreeNode(id);
        return node != null ? node : new TreeNode(null, id, null);
    }

    /** Ticks or unticks the node in the state; the client cascades a tick to the node's children. */
    private void tick(TreeNode node, boolean ticked, boolean cascade) {
        treeState.checkedNodes.removeIf(n -> node.getId().equals(n.get("id")));
        if (ticked) {
            Map<String, String> attributes = new HashMap<>();
            attributes.put("id", node.getId());
            attributes.put("parentid", node.getParentid());
            attributes.put("text", node.getText());
            attributes.put("isParent", String.valueOf(node.getChildren() != null && !node.getChildren().isEmpty()));
            treeState.checkedNodes.add(attributes);
        }
        if (cascade && node.getChildren() != null) {
            node.getChildren().forEach(child -> tick(child, ticked, true));
        }
    }

    public void checkNodes(List<TreeNode> nodes) {
        List<String> ids = new ArrayList<>();
        for (TreeNode node : nodes) {
            ids.add(node.getId());
            tick(node, true, true);
        }
        journal("checkNodes", ids);
    }

    public void uncheckNodes(List<String> nodeIds) {
        nodeIds.forEach(id -> tick(shownNode(id), false, true));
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
     * The focused and checked nodes of a tree, each node as a map of its attributes
     * (id, parentid, text, isParent).
     */
    public static class TreeState {

        private Map<String, Object> focusNode;

        private List<Map<String, String>> checkedNodes = new ArrayList<>();

        public Map<String, Object> getFocusNode() {
            return focusNode;
        }

        public void setFocusNode(Map<String, Object> focusNode) {
            this.focusNode = focusNode;
        }

        public List<Map<String, String>> getCheckedNodes() {
            return checkedNodes;
        }

        public void setCheckedNodes(List<Map<String, String>> checkedNodes) {
            this.checkedNodes = checkedNodes;
        }
    }
}
