// Stand-in for the Kingdee Cosmic platform: the show parameter of a bill form, with the row to open.
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {
    private Object pkId;
    private BillOperationStatus billStatus;
    private boolean addNew;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    /** 明确指定为新增状态时打开一张新单，不载入 pkId 的行 */
    @Override
    public void setStatus(OperationStatus status) {
        super.setStatus(status);
        addNew = status == OperationStatus.ADDNEW;
    }

    public boolean isAddNew() {
        return addNew;
    }

    public void setBillStatus(BillOperationStatus billStatus) {
        this.billStatus = billStatus;
    }
}
