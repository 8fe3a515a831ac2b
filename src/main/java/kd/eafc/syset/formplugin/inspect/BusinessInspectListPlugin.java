/*
 * List plugin for archiving business inspection plans. It cancels the "modify" operation with a
 * tip when more than one row is selected, and opens bills in a new main tab.
 */
package kd.eafc.syset.formplugin.inspect;

import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.eafc.common.license.LicenseListPlugin;

/**
 * 归档业务检查方案
 */
public class BusinessInspectListPlugin extends LicenseListPlugin {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate operate = (FormOperate) args.getSource();
        String operationKey = operate.getOperateKey();
        if("modify".equals(operationKey)){
            BillList blist = this.getControl("billlistap");
            // Only more than one row is rejected; an empty selection passes this check.
            if(blist.getSelectedRows().size()>1){
                this.getView().showTipNotification("请选择一条记录");
                args.setCancel(true);
            }
        }

    }

    @Override
    public void beforeShowBill(BeforeShowBillFormEvent e) {
        super.beforeShowBill(e);
        // Every bill opened from this list appears in a new tab of the main page.
        e.getParameter().getOpenStyle().setShowType(ShowType.MainNewTabPage);
    }
}
