package kd.eafc.syset.formplugin.archivecode;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.eafc.syset.ShellScript;

public class SelectManagerConfigFormPluginTest {

    private static final String DATA = "data examples/arcnumber.json";

    @Test
    public void radioFollowsTheTableAndSwitchingRewritesBothRows() {
        String out = ShellScript.run(DATA, "open eafc_manager_config", "show", "set eafc_selectbind 2",
                "sql SELECT fnumber, fk_eafc_combofield FROM tk_eafc_manager_type ORDER BY fid",
                "close", "open eafc_manager_config", "show");
        assertTrue(out, out.contains("eafc_selectbind = 1"));
        assertTrue(out, out.contains("fnumber=按卷整理 fk_eafc_combofield=2"));
        assertTrue(out, out.contains("fnumber=按件整理 fk_eafc_combofield=1"));
        assertTrue(out, out.contains("eafc_selectbind = 2"));
    }

    @Test
    public void genercodeeditOpensTheFocusedRowInEditModal() {
        String out = ShellScript.run(DATA, "open eafc_manager_config", "select eafc_billlistap 301",
                "op genercodeedit", "show", "close", "show");
        assertTrue(out, out.matches("(?s).*== eafc_book_manager_layout 「总码设置」 \\[\\S+\\] EDIT.*"));
        assertTrue(out, out.contains("number = ZM01"));
        assertTrue(out, out.matches("(?s).*打开表单: eafc_book_manager_layout \\[\\S+\\] Modal.*"));
    }

    @Test
    public void addbusinesstypeOpensANewTitledPage() {
        String out = ShellScript.run(DATA, "open eafc_manager_config", "op addbusinesstype", "show");
        assertTrue(out, out.contains("== eafc_business_type_edit 「新增三级门类」"));
        assertTrue(out, out.contains("ADDNEW"));
    }
}
