// Stand-in for the Kingdee Cosmic platform: a listener of tree node drags.
package kd.bos.form.control.events;

public interface TreeNodeDragListener {
    void treeNodeDragged(TreeNodeDragEvent evt);
}
