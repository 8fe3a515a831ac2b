/*
 * Before the list opens, adds custom parameters to the form being shown: a special-user flag, the
 * archive dimension, a set of application numbers and the label text for the control type.
 */
package kd.eafc.syset.formplugin.authmanager;

import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.list.plugin.AbstractListPlugin;

/**
 * 点击全宗组织业务角色配置，由其他模块列表打开。
 *
 */
public class BusiroleViewListPlugin extends AbstractListPlugin {

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);

        e.getFormShowParameter().setCustomParam(
                "FormShowParam_ShowForSpecialUser", "true");
        e.getFormShowParameter().setCustomParam(
                "FormShowParam_dimension", "DIM_EAFC_ARCHIVE");
        // The application numbers go in as one comma-separated string, not as separate values.
        e.getFormShowParameter().setCustomParam(
                "FormShowParam_appNum","eafc_collect,eafc_store,eafc_fr,eafc_fm,eafc_aruse,eafc_syset,eafc_base");
        e.getFormShowParameter().setCustomParam("FormShowParam_CtrlType_Name", "归档组织");
    }
}
