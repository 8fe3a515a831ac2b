/*
 * Form plugin for the edit page: after a save operation it refreshes the parent view.
 */
package kd.eafc.syset.formplugin.archivecode;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.form.events.AfterDoOperationEventArgs;

/**
 * 修改总码设置页面
 */
public class EditGenerCodeBasePlugin extends AbstractBasePlugIn {

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // 获得当前的操作编码
        String operateKey = args.getOperateKey();
        // Any other operation key leaves the parent view unchanged.
        if ("save".equals(operateKey)) {
            getView().getParentView().updateView();
        }
    }
}
