// Stand-in for the Kingdee Cosmic platform: a form loads its row.
package kd.bos.entity.datamodel.events;

public class LoadDataEventArgs extends java.util.EventObject {
    private boolean cancel;

    public LoadDataEventArgs(Object source) {
        super(source);
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public boolean isCancel() {
        return cancel;
    }
}
