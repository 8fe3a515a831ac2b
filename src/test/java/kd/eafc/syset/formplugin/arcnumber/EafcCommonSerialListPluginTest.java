/*
 * Tests backup, repair and restore of common serial numbers from their list. Repair first warns
 * that serials will be cleared and asks for a backup. Each backup adds a batch to
 * eafc_common_serial_back, and restore brings back the newest batch. Results are compared as
 * sorted billno:serial strings.
 */
package kd.eafc.syset.formplugin.arcnumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.eafc.syset.ShellScript;

public class EafcCommonSerialListPluginTest {

    /**
     * The TreeSet sorts the entries so the string does not depend on load order, e.g. [S2:0007,
     * S3:00002].
     */
    private static String serials(String entity) {
        Set<String> set = new TreeSet<>();
        for (DynamicObject row : Store.load(entity, null, null, 0)) {
            set.add(row.getString("billno") + ":" + row.getString("eafc_serial_field"));
        }
        return set.toString();
    }

    @Test
    public void backupThenRepairThenRestore() {
        // The first repair only warns; after a backup, the second repair asks for confirmation and
        // yes runs it.
        String out = ShellScript.run("data examples/arcnumber.json", "list eafc_common_serial",
                "item eafc_bar_require", "show", "item eafc_bar_bak", "item eafc_bar_require", "answer yes", "show");
        assertTrue(out, out.contains("确认: 修复流水号前系统会清空当前流水号数据,请点击界面上的 \"备份流水号\" 按钮后后继续操作 [OK]"));
        assertTrue(out, out.contains("成功: 备份流水号完成!"));
        assertTrue(out, out.contains("确认: 该操作会更新所有流水号,是否继续操作 [OKCancel]"));
        assertTrue(out, out.contains("成功: 修复流水号完成!"));
        // One backup copies the three loaded serials under a single batch id. Repair then leaves
        // two rows, with S1 gone.
        List<DynamicObject> back = Store.load("eafc_common_serial_back", null, null, 0);
        assertEquals(3, back.size());
        assertEquals(1, back.stream().map(r -> r.getString("eafc_bak_batch")).distinct().count());
        assertEquals("[S2:0007, S3:00002]", serials("eafc_common_serial"));

        // Restoring after the repair brings S1 back alongside the repaired rows.
        ShellScript.run("data examples/arcnumber.json", "list eafc_common_serial", "item eafc_bar_bak",
                "item eafc_bar_require", "answer yes", "item eafc_bar_reduction");
        assertEquals("[S1:0003, S2:0007, S3:00002]", serials("eafc_common_serial"));
    }

    @Test
    public void restoreTakesTheNewestBatchOnly() {
        // Restore with no backup is refused, and a no answer cancels the repair. The backups
        // before and after the repair give 3 + 2 = 5 backup rows. Restoring the newest batch,
        // which was taken after the repair, keeps only the two repaired serials.
        String out = ShellScript.run("data examples/arcnumber.json", "list eafc_common_serial", "item eafc_bar_reduction", "show",
                "item eafc_bar_require", "answer no", "item eafc_bar_bak", "item eafc_bar_require", "answer yes",
                "item eafc_bar_bak", "item eafc_bar_reduction", "show");
        assertTrue(out, out.contains("提示: 没有可还原的流水号备份"));
        assertTrue(out, out.contains("成功: 还原流水号完成!"));
        assertEquals(5, Store.load("eafc_common_serial_back", null, null, 0).size());
        assertEquals("[S2:0007, S3:00002]", serials("eafc_common_serial"));
    }
}
