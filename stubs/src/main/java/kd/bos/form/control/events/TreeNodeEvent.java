// Stand-in for the Kingdee Cosmic platform: a tree node was clicked.
package kd.bos.form.control.events;

public class TreeNodeEvent extends java.util.EventObject {
    private final Object parentNodeId;
    private final Object nodeId;

    public TreeNodeEvent(Object source, Object parentNodeId, Object nodeId) {
        super(source);
        this.parentNodeId = parentNodeId;
        this.nodeId = nodeId;
    }

    public Object getNodeId() {
        return nodeId;
    }
}
