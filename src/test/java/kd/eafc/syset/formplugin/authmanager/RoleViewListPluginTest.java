/*
 * Opens the role, business role and user group views from their lists and checks the form show
 * parameters each one prints. The user group list is opened with filter.id=51 and still shows two
 * rows, so that filter is not applied.
 */
package kd.eafc.syset.formplugin.authmanager;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.eafc.syset.ShellScript;

public class RoleViewListPluginTest {

    @Test
    public void viewsShowTheirParamsAndTheGroupListIgnoresAnIdFilter() {
        String out = ShellScript.run("data examples/users.json", "list eafc_role_view", "show",
                "list eafc_busirole_view", "show", "list eafc_usergroup_view filter.id=51", "show");
        assertTrue(out, out.contains("formShowParm_RoleAssignFormName_left=eafc_perm_roleorguser"));
        assertTrue(out, out.contains("FormShowParam_itemName_dim2usrgrp=分配全宗用户组"));
        assertTrue(out, out.contains("FormShowParam_CtrlType_Name=归档组织, FormShowParam_ShowForSpecialUser=true"));
        assertTrue(out, out.contains("formShowParam_formName_assignBizRole=perm_user_assignbizrole"));
        assertTrue(out, out.contains("列表 eafc_usergroup_view (2 行)"));
    }
}
