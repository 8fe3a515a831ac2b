// Stand-in for the Kingdee Cosmic platform: one operation link in an operation column cell.
package kd.bos.form.operatecol;

public class OperationColItem {
    private String operationKey;
    private boolean visible;
    private boolean locked = true;

    public OperationColItem(String operationKey) {
        this.operationKey = operationKey;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
