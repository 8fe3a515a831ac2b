/*
 * Form plugin for the edit page: when opened with the custom parameter operate set to add it sets
 * a localized title on initialization, and after a save it refreshes the parent view.
 */
package kd.eafc.syset.formplugin.archivecode;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.events.AfterDoOperationEventArgs;

/**
 * 三级门类编辑修改页面
 */
public class EditBusinessTypeBasePlugin extends AbstractBasePlugIn {

    @Override
    public void initialize() {
        super.initialize();
        Object operate = getView().getFormShowParameter().getCustomParam("operate");
        // The null check covers pages opened without the parameter; any other value keeps the
        // default form title.
        if (null != operate && "add".equals(operate.toString())) {
            LocaleString localeString = new LocaleString();
            localeString.setLocaleValue("新增三级门类");
            getView().setFormTitle(localeString);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // 获得当前的操作编码
        String operateKey = args.getOperateKey();
        // Only the save key refreshes the parent; other operation keys do nothing here.
        if ("save".equals(operateKey)) {
            getView().getParentView().updateView();
        }
    }
}
