// Stand-in for the Kingdee Cosmic platform: a tree control; keeps its nodes, selection, ticks and focus,
// and tells the listeners that plug-ins register when the shell clicks, ticks or drags a node.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeDragEvent;
import kd.bos.form.control.events.TreeNodeDragListener;
import kd.bos.form.control.events.TreeNodeEvent;

public class TreeView extends Control {
    private final List<TreeNode> roots = new ArrayList<>();
    private final List<String> selected = new ArrayList<>();
    private final Set<String> checked = new LinkedHashSet<>();
    private String focus;

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        listeners.add(listener);
    }

    public void addTreeNodeCheckListener(TreeNodeCheckListener listener) {
        listeners.add(listener);
    }

    public void addTreeNodeDragListener(TreeNodeDragListener listener) {
        listeners.add(listener);
    }

    public List<TreeNode> getRoots() {
        return roots;
    }

    public TreeNode find(String id) {
        for (TreeNode r : roots) {
            TreeNode n = r.getTreeNode(id, Integer.MAX_VALUE);
            if (n != null) {
                return n;
            }
        }
        return null;
    }

    public void deleteAllNodes() {
        roots.clear();
    }

    public void addNode(TreeNode node) {
        TreeNode parent = node.getParentid() == null ? null : find(node.getParentid());
        if (parent != null && parent != node) {
            if (parent.getChildren() == null || !parent.getChildren().contains(node)) {
                parent.addChild(node);
            }
        } else if (!roots.contains(node)) {
            roots.add(node);
        }
    }

    public void addNodes(List<TreeNode> nodes) {
        for (TreeNode n : nodes) {
            addNode(n);
        }
    }

    public void deleteNode(String id) {
        roots.removeIf(r -> id.equals(r.getId()));
        for (TreeNode r : roots) {
            r.deleteChildNode(id);
        }
    }

    public void deleteNodes(List<String> ids) {
        for (String id : new ArrayList<>(ids)) {
            deleteNode(id);
        }
    }

    public void updateNode(TreeNode node) {
        TreeNode old = find(node.getId());
        if (old != null) {
            old.setText(node.getText());
            old.setColor(node.getColor());
        }
    }

    public void showNode(String id) {
        focus = id;
    }

    public void focusNode(TreeNode node) {
        focus = node.getId();
    }

    public String getFocusId() {
        return focus;
    }

    /**
     * This stub does nothing here and keeps no expanded state, while the platform's tree control
     * expands the node on the client.
     */
    public void expand(String id) {
    }

    public void checkNodes(List<TreeNode> nodes) {
        for (TreeNode n : nodes) {
            checked.add(n.getId());
        }
    }

    public void checkNodesWithoutChild(List<TreeNode> nodes) {
        checkNodes(nodes);
    }

    public void uncheckNodes(List<String> ids) {
        checked.removeAll(ids);
    }

    public TreeState getTreeState() {
        return new TreeState(selected, new ArrayList<>(checked), focus == null ? null : find(focus));
    }

    /** 点击节点：选中并通知点击监听 */
    public void treeNodeClick(String parentId, String nodeId) {
        focus = nodeId;
        selected.clear();
        selected.add(nodeId);
        for (TreeNodeClickListener l : getListeners(TreeNodeClickListener.class)) {
            l.treeNodeClick(new TreeNodeEvent(this, parentId, nodeId));
        }
    }

    /** 选中多个节点（逗号分隔）并点击最后一个 */
    public void select(List<String> ids) {
        for (String id : ids) {
            TreeNode n = find(id);
            treeNodeClick(n == null ? null : n.getParentid(), id);
        }
        selected.clear();
        selected.addAll(ids);
    }

    public void treeNodeDoubleClick(String nodeId) {
        TreeNode n = find(nodeId);
        focus = nodeId;
        for (TreeNodeClickListener l : getListeners(TreeNodeClickListener.class)) {
            l.treeNodeDoubleClick(new TreeNodeEvent(this, n == null ? null : n.getParentid(), nodeId));
        }
    }

    public void check(String nodeId, boolean value) {
        if (value) {
            checked.add(nodeId);
        } else {
            checked.remove(nodeId);
        }
        for (TreeNodeCheckListener l : getListeners(TreeNodeCheckListener.class)) {
            l.treeNodeCheck(new TreeNodeCheckEvent(this, nodeId, value));
        }
    }

    public void drag(String nodeId, String fromParentId, String toParentId) {
        for (TreeNodeDragListener l : getListeners(TreeNodeDragListener.class)) {
            l.treeNodeDragged(new TreeNodeDragEvent(this, nodeId, fromParentId, toParentId));
        }
    }
}
