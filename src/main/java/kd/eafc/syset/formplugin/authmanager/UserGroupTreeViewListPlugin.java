/*
 * Configures a user-group list opened from other modules. Before the form opens, it writes custom
 * parameters into its show parameter: the permission dimension, the form names used for role,
 * permission and business-role assignment, the application numbers, and a control-type label. When
 * filters are set, it drops the first custom filter on "id" that uses "=" or "in", so that filter
 * no longer narrows the list.
 */
package kd.eafc.syset.formplugin.authmanager;

import java.util.List;

import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

/**
 * 点击用户组档案用户组档案财务组织配置，由其他模块列表打开。
 *
 */
public class UserGroupTreeViewListPlugin extends AbstractListPlugin {

    private static final String FSP_FORMNAME_ASSIGNROLE = "formShowParam_formName_assignRole";
    private static final String FSP_FORMNAME_ASSIGNPERM = "formShowParam_formName_assignPerm";
    private static final String FSP_FORMNAME_ASSIGNBIZROLE = "formShowParam_formName_assignBizRole";

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);

        // The values here are all fixed strings; nothing depends on the opening context.
        e.getFormShowParameter().setCustomParam(
                "FormShowParam_dimension", "DIM_EAFC_ARCHIVE");

        e.getFormShowParameter().setCustomParam(FSP_FORMNAME_ASSIGNROLE, "eafc_user_assignrole");
        e.getFormShowParameter().setCustomParam(FSP_FORMNAME_ASSIGNPERM, "eafc_user_assignperm");
        e.getFormShowParameter().setCustomParam(FSP_FORMNAME_ASSIGNBIZROLE, "perm_user_assignbizrole");

        // The application numbers are passed as one comma-separated string, not as a list.
        e.getFormShowParameter().setCustomParam("FormShowParam_appNum","eafc_collect,eafc_store,eafc_fr,eafc_fm,eafc_aruse,eafc_syset,eafc_base");
        e.getFormShowParameter().setCustomParam("FormShowParam_CtrlType_Name", "归档组织");
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        List<QFilter> customQfilters = e.getCustomQFilters();
        int removeIndex = 0;
        boolean isRemove = false;
        // The scan stops at the first matching filter, so at most one "id" filter is removed even
        // if several are present.
        for (int i = 0; i < customQfilters.size(); i++) {
            QFilter customQfilter = customQfilters.get(i);
            String property = customQfilter.getProperty();
            String CP = customQfilter.getCP();
            if ("id".equals(property) && "=".equals(CP)) {
                removeIndex = i;
                isRemove = true;
                break;
            }

            if ("id".equals(property) && "in".equals(CP)) {
                removeIndex = i;
                isRemove = true;
                break;
            }
        }

        // removeIndex starts at 0 but is only used when a match set isRemove, so the first filter
        // is never removed by default.
        if (isRemove) {
            customQfilters.remove(removeIndex);
        }
    }


}
