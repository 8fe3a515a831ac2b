// Stand-in for the Kingdee Cosmic platform: a tree node was ticked or unticked.
package kd.bos.form.control.events;

public class TreeNodeCheckEvent extends java.util.EventObject {
    private final Object nodeId;
    private final boolean checked;

    public TreeNodeCheckEvent(Object source, Object nodeId, boolean checked) {
        super(source);
        this.nodeId = nodeId;
        this.checked = checked;
    }

    public Object getNodeId() {
        return nodeId;
    }

    public Boolean getChecked() {
        return checked;
    }
}
