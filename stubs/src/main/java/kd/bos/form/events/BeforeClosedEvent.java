// Stand-in for the Kingdee Cosmic platform: a form is about to close; a cancel keeps it open.
package kd.bos.form.events;

public class BeforeClosedEvent extends java.util.EventObject {
    private boolean cancel;

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
    private boolean checkDataChange = true;

    public BeforeClosedEvent(Object source) {
        super(source);
    }

    public void setCheckDataChange(boolean checkDataChange) {
        this.checkDataChange = checkDataChange;
    }
}
