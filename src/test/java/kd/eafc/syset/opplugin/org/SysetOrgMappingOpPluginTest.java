/*
 * Tests the org mapping form and its save through the shell. Picking two archive orgs with the F7
 * adds one entry row each. Two rows giving the same source org and source account number are
 * refused and nothing is stored. Rows with different source numbers save one mapping, in which
 * both rows show account ZB01 总账.
 */
package kd.eafc.syset.opplugin.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import host.Store;
import kd.eafc.syset.ShellScript;

public class SysetOrgMappingOpPluginTest {

    @Test
    public void pickedOrgsAddRowsDuplicateIsRefusedAndAGoodSaveIsStored() {
        String out = ShellScript.run("data src/test/resources/data/orgs.json",
                "open eafc_org_mapping", "f7 fpy_fileorg 2,3", "show",
                "set fpy_number G01 0", "set fpy_srcaccountnum ZB01 0",
                "set fpy_number G01 1", "set fpy_srcaccountnum ZB01 1", "op save", "show");
        // The first of the two added rows targets org 2.
        assertTrue(out, out.contains("entryentity: 2 行\n    [0] id=0, fpy_tarorg=2"));
        // Both rows carry G01 and ZB01, so the save names that pair as mapped to more than one
        // archive org.
        assertTrue(out, out.contains("消息: 保存失败 | 系统[来源组织:来源机构/问题]编码([G01:ZB01])不可同时映射多个归档组织"));
        assertEquals(0, Store.load("eafc_org_mapping", null, null, 0).size());

        // 预置的账簿类型随产品代码装载，运行所载数据中没有它
        out = ShellScript.run("data src/test/resources/data/orgs.json",
                "open eafc_org_mapping", "f7 fpy_fileorg 2,3", "set fpy_number G01 0", "set fpy_number G0101 1",
                "op save", "show", "query eafc_org_mapping");
        assertTrue(out, out.contains("成功: 保存成功"));
        // (?s) lets .* cross line breaks, so the two rows may sit on separate output lines. Both
        // rows must carry the same target account id.
        assertTrue(out, out.matches("(?s).*fpy_tarorg=2\\(G01 华东公司\\), fpy_taraccount=1467364546044767232\\(ZB01 总账\\)"
                + ".*fpy_tarorg=3\\(G0101 上海分部\\), fpy_taraccount=1467364546044767232\\(ZB01 总账\\).*"));
        // The successful save stores one mapping record holding both rows.
        assertEquals(1, Store.load("eafc_org_mapping", null, null, 0).size());
    }
}
