// Stand-in for the Kingdee Cosmic platform: a listener of tree node ticks.
package kd.bos.form.control.events;

public interface TreeNodeCheckListener {
    void treeNodeCheck(TreeNodeCheckEvent evt);
}
