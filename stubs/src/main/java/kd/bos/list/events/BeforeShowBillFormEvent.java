// Stand-in for the Kingdee Cosmic platform: a list is about to open one of its bills.
package kd.bos.list.events;

import kd.bos.bill.BillShowParameter;

public class BeforeShowBillFormEvent extends java.util.EventObject {
    private boolean cancel;

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public BeforeShowBillFormEvent(BillShowParameter source) {
        super(source);
    }

    public BillShowParameter getParameter() {
        return (BillShowParameter) getSource();
    }
}
