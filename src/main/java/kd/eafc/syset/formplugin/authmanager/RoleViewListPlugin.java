/*
 * Before the list opens, adds custom parameters to the form being shown. These are a special-user
 * flag, the archive dimension, the form numbers for the left and right role-assignment forms,
 * three item labels and the application numbers. The parameter keys are held in constants. The
 * values are fixed strings.
 */
package kd.eafc.syset.formplugin.authmanager;

import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.list.plugin.AbstractListPlugin;

/**
 * 点击分宗组织用户角色配置，由其他模块列表打开。
 *
 */
public class RoleViewListPlugin extends AbstractListPlugin {

    private static final String FSP_ROLEASSIGNFORMNAME_LEFT = "formShowParm_RoleAssignFormName_left";
    private static final String FSP_ROLEASSIGNFORMNAME_RIGHT = "formShowParm_RoleAssignFormName_right";
    private static final String FSP_ITEMNAME_DIM2USER = "FormShowParam_itemName_dim2user";
    private static final String FSP_ITEMNAME_USER2DIM = "FormShowParam_itemName_user2dim";
    /**
     * Unlike the other keys, this one is public. The value set under it below is a label text, not
     * a form number.
     */
    public static final String FSP_BIZROLE_EDIT_FORMNUM = "FormShowParam_itemName_dim2usrgrp";

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);

        e.getFormShowParameter().setCustomParam(
                "FormShowParam_ShowForSpecialUser", "true");
        e.getFormShowParameter().setCustomParam(
                "FormShowParam_dimension", "DIM_EAFC_ARCHIVE");

        // The two assignment forms are named by form number, one under the left key and one under
        // the right key.
        e.getFormShowParameter().setCustomParam(FSP_ROLEASSIGNFORMNAME_LEFT, "eafc_perm_roleorguser");
        e.getFormShowParameter().setCustomParam(FSP_ROLEASSIGNFORMNAME_RIGHT, "eafc_perm_roleuserorg");
        // These three values are display texts for the assignment items, not form numbers.
        e.getFormShowParameter().setCustomParam(FSP_ITEMNAME_DIM2USER, "分配全宗用户");
        e.getFormShowParameter().setCustomParam(FSP_ITEMNAME_USER2DIM, "分配用户全宗");
        e.getFormShowParameter().setCustomParam(FSP_BIZROLE_EDIT_FORMNUM, "分配全宗用户组");

        // This is the same comma-separated application list as in BusiroleViewListPlugin, so both
        // views carry an identical app scope.
        e.getFormShowParameter().setCustomParam("FormShowParam_appNum","eafc_collect,eafc_store,eafc_fr,eafc_fm,eafc_aruse,eafc_syset,eafc_base");
    }
}
