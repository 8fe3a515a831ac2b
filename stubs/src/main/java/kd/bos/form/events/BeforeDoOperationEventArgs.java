// Stand-in for the Kingdee Cosmic platform: an operation is about to run; a cancel stops it.
package kd.bos.form.events;

public class BeforeDoOperationEventArgs extends java.util.EventObject {
    private boolean cancel;

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public BeforeDoOperationEventArgs(Object source) {
        super(source);
    }
}
