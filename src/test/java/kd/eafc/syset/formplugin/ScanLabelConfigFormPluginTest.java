/*
 * Tests numbering and save rules of the scan label configuration form. Numbers are YXBQ_ followed
 * by the current yyyyMMdd and a three-digit counter. A save needs at least one mapping row and is
 * refused when one scan code or one scan name maps to two archive labels. Stored records are
 * counted through Store.load, so a refused save can be shown to write nothing.
 */
package kd.eafc.syset.formplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

import host.Store;
import kd.eafc.syset.ShellScript;

/** 编号 YXBQ_yyyyMMddNNN，保存要有映射行，同一影像标签不能映射两个档案标签 */
public class ScanLabelConfigFormPluginTest {

    /**
     * Number of stored eafc_scan_label_config records.
     */
    private static int stored() {
        return Store.load("eafc_scan_label_config", null, null, 0).size();
    }

    @Test
    public void twoNewRowsOnOneDayAreNumbered001And002() {
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // The form is opened, shown and closed without saving, then a new record is created from
        // the list. The numbers 001 and 002 show the counter still moves on for an unsaved record.
        String out = ShellScript.run("open eafc_scan_label_config", "show", "close", "list eafc_scan_label_config", "op new", "show");
        assertTrue(out, out.contains("number = YXBQ_" + day + "001"));
        assertTrue(out, out.contains("number = YXBQ_" + day + "002"));
    }

    @Test
    public void aCopyGetsTheNextNumberAndTheRows() {
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // Saving one mapped row, then copying and saving again, gives number 002 with row S01
        // carried over and two stored records.
        String out = ShellScript.run("open eafc_scan_label_config", "row fpy_entryentity", "set fpy_scan_num S01 0",
                "set fpy_label_name 原始凭证 0", "op save", "op copy", "op save", "show");
        assertTrue(out, out.contains("number = YXBQ_" + day + "002") && out.contains("fpy_scan_num=S01"));
        assertEquals(2, stored());
    }

    /**
     * Builds one script: open, the given row commands, op save, then show. With no arguments it
     * saves an empty form.
     */
    private static String save(String... rows) {
        // The array is rows plus three, one slot before the rows and two after. For example, with
        // six row commands the length is 9.
        String[] cmds = new String[rows.length + 3];
        cmds[0] = "open eafc_scan_label_config";
        System.arraycopy(rows, 0, cmds, 1, rows.length);
        cmds[rows.length + 1] = "op save";
        cmds[rows.length + 2] = "show";
        return ShellScript.run(cmds);
    }

    @Test
    public void saveRules() {
        assertTrue(save().contains("提示: 请填写影像文档标签映射"));
        assertEquals(0, stored());
        String out = save("row fpy_entryentity", "set fpy_scan_num S01 0", "set fpy_label_name 原始凭证 0",
                "row fpy_entryentity", "set fpy_scan_num S01 1", "set fpy_label_name 附件 1");
        // Two rows that share scan code S01 but have different archive labels are refused.
        assertTrue(out, out.contains("提示: 影像标签编码：S01，只能映射一个档案文档标签"));
        assertEquals(0, stored());
        out = save("row fpy_entryentity", "set fpy_scan_name 发票 0", "set fpy_label_name 原始凭证 0",
                "row fpy_entryentity", "set fpy_scan_name 发票 1", "set fpy_label_name 附件 1");
        assertTrue(out, out.contains("提示: 影像标签名称：发票，只能映射一个档案文档标签"));
        // The same scan name 发票 under two different codes is accepted when both rows map to the
        // same label 原始凭证. A conflict is therefore only a scan value pointing at two different
        // labels.
        out = save("row fpy_entryentity", "set fpy_scan_num S01 0", "set fpy_scan_name 发票 0", "set fpy_label_name 原始凭证 0",
                "row fpy_entryentity", "set fpy_scan_num S02 1", "set fpy_scan_name 发票 1", "set fpy_label_name 原始凭证 1");
        assertTrue(out, out.contains("成功: 保存成功"));
        assertEquals(1, stored());
    }
}
