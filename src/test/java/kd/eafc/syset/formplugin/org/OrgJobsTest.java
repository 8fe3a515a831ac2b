/*
 * Tests the archive org tree, its org list, the org edit and import page, and the org F7 list
 * through the shell. run() always loads orgs.json and sets user 1 in org 100000 before the given
 * commands. ORPHAN adds one more archive org outside the tree. After each run the tests read
 * eafc_arc_org and eafc_org_structure from the Store, with struct() finding a structure row by
 * number.
 */
package kd.eafc.syset.formplugin.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.eafc.syset.ShellScript;

/** Through the shell on the three-level archive-org tree of orgs.json */
public class OrgJobsTest {

    private static String run(String... commands) {
        // The list is copied so the two fixed commands can be put in front of the caller's
        // commands.
        List<String> all = new ArrayList<>(Arrays.asList("data src/test/resources/data/orgs.json", "context user=1 org=100000"));
        all.addAll(Arrays.asList(commands));
        return ShellScript.run(all.toArray(new String[0]));
    }

    /** an archive org 独立单位 (id 4) outside the tree: no business unit, its structure row under a deleted org 9 */
    private static final String ORPHAN = "data src/test/resources/data/orgs-orphan.json";

    /** the structure row of the archive org whose number is given */
    private static DynamicObject struct(String number) {
        // Returns the first row with that number, or null when none matches. A caller reading from
        // null fails with NullPointerException.
        List<DynamicObject> rows = Store.load("eafc_org_structure", new QFilter("number", "=", number).toArray(), null, 0);
        return rows.isEmpty() ? null : rows.get(0);
    }

    @Test
    public void listsTheNodeWithItsChildrenAndWithIncludeChildAllDescendants() {
        // Three lists are shown: right after the tree opens, after clicking node 2, and after
        // ticking include-child and clicking node 1.
        String out = run("open eafc_org_tree", "use bos_list", "show", "use eafc_org_tree", "node eafc_treeview 2",
                "use bos_list", "show", "use eafc_org_tree", "set eafc_chkincludechild true", "node eafc_treeview 1",
                "use bos_list", "show");
        // Splitting on the list header makes lists[1] to lists[3] the three shows in order. The
        // first shows the root with its child, the second node 2 with 上海分部, and the third all 3
        // orgs.
        String[] lists = out.split("列表 eafc_arc_org ");
        assertTrue(out, lists[1].startsWith("(2 行)") && lists[1].contains("name=集团") && lists[1].contains("name=华东公司"));
        assertTrue(out, lists[2].startsWith("(2 行)") && lists[2].contains("name=上海分部"));
        assertTrue(out, lists[3].startsWith("(3 行)"));
    }

    @Test
    public void newFondsGetsAFreeNumberAndASavedOrgKeepsItsParent() {
        // A new org under node 2 starts with arc number A001 and parent 2. With arc number A02
        // entered, the save is refused with the duplicate message, and the store keeps 3 orgs.
        String out = run("open eafc_org_tree", "node eafc_treeview 2", "use bos_list", "op eafc_new", "show",
                "set eafc_orgfield 400", "set number G02", "set name 华南公司", "set eafc_general_num Q09",
                "set eafc_arcnumber A02", "op save", "show");
        assertTrue(out, out.contains("eafc_arcnumber = A001") && out.contains("eafc_parent = 2(G01 华东公司)"));
        assertTrue(out, out.contains("- 机构号不能重复"));
        assertEquals(3, Store.load("eafc_arc_org", null, null, 0).size());

        // The same entry without an arc number saves. The tree then shows a new child after 上海分部,
        // with full number G!G01!G02, and G01 stops being a leaf.
        out = run("open eafc_org_tree", "node eafc_treeview 2", "use bos_list", "op eafc_new",
                "set eafc_orgfield 400", "set number G02", "set name 华南公司", "set eafc_general_num Q09",
                "op save", "close", "use eafc_org_tree", "show");
        assertTrue(out, out.contains("成功: 保存成功") && out.contains("        - 3 上海分部\n        - "));
        assertEquals("G!G01!G02", struct("G02").getString("eafc_fullnumber"));
        assertEquals("0", struct("G01").getString("eafc_isleaf"));
    }

    @Test
    public void newOrgNeedsANodeAndATypeChangeClearsOrRestoresTheNumber() {
        // The run must report the node error. On the new org form, type 1 clears the arc number
        // and type 2 gives A001 again.
        String out = run("open eafc_arc_org", "open eafc_org_tree", "use bos_list", "op eafc_new",
                "set eafc_type 1", "show", "set eafc_type 2", "show");
        assertTrue(out, out.contains("错误: 进入前请选择节点或同步业务单元"));
        assertTrue(out, out.contains("eafc_arcnumber = null") && out.contains("eafc_arcnumber = A001"));
        // Existing org 3, opened from node 3, also shows A001 after its type is set to 2.
        out = run("open eafc_org_tree", "node eafc_treeview 3", "use bos_list", "link number 0", "set eafc_type 2", "show");
        assertTrue(out, out.contains("eafc_type = 2") && out.contains("eafc_arcnumber = A001"));
    }

    @Test
    public void anOrgCannotBePlacedUnderItsOwnDescendant() {
        // Row 1 is org 2 (G01). Setting its parent to org 3, its own child, is refused, and both
        // the structure parent 1 and the org's parent id 0 stay as they were.
        String out = run("open eafc_org_tree", "use bos_list", "link number 1", "set eafc_parent 3", "op save", "show");
        assertTrue(out, out.contains("- 上级组织不能是当前组织的下级"));
        assertEquals(1L, struct("G01").getLong("eafc_arcorg_parent"));
        assertEquals(0L, Store.find("eafc_arc_org", 2L).getLong("fpy_parent_arcorg_id"));
    }

    @Test
    public void openedOrgTakesItsParentFromTheStructure() {
        // Org 3 opened under node 3 must show parent 2, taken from its structure row.
        String out = run("open eafc_org_tree", "node eafc_treeview 3", "use bos_list", "link number 0", "show");
        assertTrue(out, out.contains("eafc_parent = 2(G01 华东公司)"));
    }

    @Test
    public void deletesTheOrgWithItsChildrenAndAsksForASelection() {
        // Delete with nothing selected prompts for a selection. Deleting org 2 from node 2 also
        // removes its child, so 1 of the 3 orgs is left.
        String out = run("open eafc_org_tree", "use bos_list", "item eafc_del_bar", "show",
                "use eafc_org_tree", "node eafc_treeview 2", "use bos_list", "select 2", "item eafc_del_bar", "show");
        assertTrue(out, out.contains("提示: 请选中删除数据") && out.contains("成功: 删除成功"));
        assertEquals(1, Store.load("eafc_arc_org", null, null, 0).size());
        // With ORPHAN loaded there are four orgs. Deleting 3 and the orphan 4 leaves orgs 1 and 2.
        out = run(ORPHAN, "list eafc_arc_org", "select 3,4", "item eafc_del_bar", "show");
        assertTrue(out, out.contains("成功: 删除成功"));
        assertEquals(2, Store.load("eafc_arc_org", null, null, 0).size());
    }

    @Test
    public void syncDropsTheStructureOfDeletedOrgsAndRefreshesLeafFlags() {
        // After org 2 and its child are deleted, eafc_init leaves only the root's structure row,
        // now marked as a leaf.
        run("open eafc_org_tree", "node eafc_treeview 2", "use bos_list", "select 2", "item eafc_del_bar",
                "item eafc_init");
        assertEquals(1, Store.load("eafc_org_structure", null, null, 0).size());
        assertEquals("1", struct("G").getString("eafc_isleaf"));
        // With ORPHAN, sync makes X01's full number its own number alone, and sets both its
        // structure parent id and org 4's parent id to 0.
        run(ORPHAN, "list eafc_arc_org", "item eafc_init");
        assertEquals("X01", struct("X01").getString("eafc_fullnumber"));
        assertEquals(0L, struct("X01").getLong("eafc_arcorg_parent_id"));
        assertEquals(0L, Store.find("eafc_arc_org", 4L).getLong("fpy_parent_arcorg_id"));
    }

    @Test
    public void importPageFromTheOrgListImportsAUnitWithItsChildUnderTheRoot() {
        // The first btngo is refused for lack of permission. The second goes through after
        // examples/orgs.json is loaded. btnback with row 1 ticked is refused because that row is
        // the root. Submit closes the page with refresh, leaving G02 under the root, its child
        // G0201 beneath it, and 5 orgs.
        String out = run("open eafc_org_tree", "use bos_list", "item eafc_edit", "use eafc_org_edit", "set checkchild true",
                "node left_tree 400", "check right_tree 1 true", "click btngo", "data examples/orgs.json", "click btngo",
                "click btnback", "show", "click btn_submit", "show");
        assertTrue(out, out.contains("错误: 无“档案组织”的“引入组织”权限，请联系管理员"));
        assertTrue(out, out.contains("错误: 当前选中组织为根组织，不能左移删除"));
        assertTrue(out, out.contains("关闭表单: eafc_org_edit [eafc_org_edit-3] 返回 refresh"));
        assertEquals("G!G02", struct("G02").getString("eafc_fullnumber"));
        assertEquals("集团!华南公司!广州分部", struct("G0201").getString("eafc_fullname"));
        assertEquals(struct("G02").getLong("eafc_arcorg"), struct("G0201").getLong("eafc_arcorg_parent"));
        assertEquals(5, Store.load("eafc_arc_org", null, null, 0).size());
    }

    @Test
    public void aFailedImportSaveKeepsTheOrgsItWouldHaveDeleted() {
        // The root's number is changed to JT first. Org 3 is moved back with btnback, and a root
        // unit is then imported. Submit fails on the multiple-root check, and both tables still
        // hold 3 rows, so org 3 is not deleted.
        String out = run("data examples/orgs.json", "open eafc_org_tree", "use bos_list", "link number 0", "set number JT",
                "op save", "close", "item eafc_edit", "use eafc_org_edit", "check right_tree 3 true", "click btnback",
                "check right_tree 3 false", "node left_tree 100000", "check right_tree 1 true", "click btngo", "click btn_submit",
                "show");
        assertTrue(out, out.contains("- 不能存在多个根组织的业务单元"));
        assertEquals(3, Store.load("eafc_arc_org", null, null, 0).size());
        assertEquals(3, Store.load("eafc_org_structure", null, null, 0).size());
    }

    @Test
    public void orgTypeComboListsTheEnabledVisibleBaseFunctions() {
        // Opening the bos_org list in the eafc_org_f7list form with isIncludeAllSub ticks
        // include-child and offers two org types.
        String out = run("data examples/orgs.json", "list bos_org form=eafc_org_f7list isIncludeAllSub=true", "show");
        assertTrue(out, out.contains("chkincludechild = true"));
        assertTrue(out, out.contains("下拉 cmborgtypelst: 01=行政组织 10=核算组织\n"));
    }
}
