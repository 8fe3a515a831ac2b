/*
 * Tests the manager config form, whose radio value follows two rows of tk_eafc_manager_type, along
 * with its two embedded lists and the edit and add actions that open child forms. Each script
 * loads examples/arcnumber.json and drives the form. Results are checked through the printed
 * output, a raw SQL query and the stored business types.
 */
package kd.eafc.syset.formplugin.archivecode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import host.Store;
import kd.eafc.syset.ShellScript;

public class SelectManagerConfigFormPluginTest {

    private static final String DATA = "data examples/arcnumber.json";

    @Test
    public void radioFollowsTheTableAndSwitchingRewritesBothRows() {
        // The form opens with 1. Setting 2 rewrites both rows (按卷整理 to 2, 按件整理 to 1), which the
        // sql command prints, and reopening reads 2 back from the table.
        String out = ShellScript.run(DATA, "open eafc_manager_config", "show", "set eafc_selectbind 2",
                "sql SELECT fnumber, fk_eafc_combofield FROM tk_eafc_manager_type ORDER BY fid",
                "close", "open eafc_manager_config", "show");
        assertTrue(out, out.contains("eafc_selectbind = 1"));
        assertTrue(out, out.contains("fnumber=按卷整理 fk_eafc_combofield=2"));
        assertTrue(out, out.contains("fnumber=按件整理 fk_eafc_combofield=1"));
        assertTrue(out, out.contains("eafc_selectbind = 2"));
    }

    @Test
    public void listsShowTheirRowsAndEditOpensTheFocusedRowInEditModal() {
        // Selecting row 301 in the book layout list and running genercodeedit opens that record as
        // a modal form in EDIT mode. The \S+ in the patterns accepts whatever token is printed in
        // brackets.
        String out = ShellScript.run(DATA, "open eafc_manager_config", "show", "select eafc_billlistap 301",
                "op genercodeedit", "show", "close", "show");
        assertTrue(out, out.contains("列表 eafc_billlistap eafc_book_manager_layout (1 行)\n    id=301, number=ZM01"));
        assertTrue(out, out.contains("列表 eafc_business_billlistap eafc_business_type (1 行)\n    id=201, number=PZ"));
        assertTrue(out, out.matches("(?s).*== eafc_book_manager_layout 「总码设置」 \\[\\S+\\] EDIT.*"));
        assertTrue(out, out.contains("number = ZM01"));
        assertTrue(out, out.matches("(?s).*打开表单: eafc_book_manager_layout \\[\\S+\\] Modal.*"));

        // categoryedit does the same for the business list, opening record 201 in the business
        // type edit form.
        out = ShellScript.run(DATA, "open eafc_manager_config", "select eafc_business_billlistap 201", "op categoryedit", "show");
        assertTrue(out, out.matches("(?s).*== eafc_business_type_edit 「三级门类」 \\[\\S+\\] EDIT\n  id = 201\n  number = PZ.*"));
    }

    @Test
    public void addbusinesstypeSavesABusinessTypeThatTheListShows() {
        // addbusinesstype opens an ADDNEW form. After QT is saved and the form closed, the list
        // shows two rows and two business types are stored: the loaded PZ and the new QT.
        String out = ShellScript.run(DATA, "open eafc_manager_config", "op addbusinesstype", "show",
                "set number QT", "set name 其他", "op save", "close", "show");
        assertTrue(out, out.contains("== eafc_business_type_edit 「新增三级门类」"));
        assertTrue(out, out.contains("ADDNEW"));
        assertTrue(out, out.matches("(?s).*列表 eafc_business_billlistap eafc_business_type \\(2 行\\).*number=QT, name=其他.*"));
        assertEquals(2, Store.load("eafc_business_type", null, null, 0).size());
    }
}
