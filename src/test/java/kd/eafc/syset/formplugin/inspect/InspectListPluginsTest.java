/*
 * Runs the inspection result list and the inspection log list through the shell on inspect.json.
 * It checks the selection prompts of their toolbar items, the detail list the result list opens,
 * and the messages the log list's links give.
 */
package kd.eafc.syset.formplugin.inspect;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.eafc.syset.ShellScript;

/** 检测结果列表，检测日志列表 */
public class InspectListPluginsTest {

    @Test
    public void resultSelectionMistakesAndTheDetailList() {
        // View detail with no rows selected prompts 请勾选数据, and with 510 and 520 selected prompts
        // 请勾选单个数据. With only 520 selected it opens the detail list as modal bos_list-2, holding
        // row 521 of bill 420.
        String out = ShellScript.run("data examples/inspect.json", "list eafc_four_inspect_result", "item eafc_view_detail",
                "select 510,520", "item eafc_view_detail", "show", "select 520", "item eafc_view_detail", "show", "use bos_list-1", "show");
        assertTrue(out, out.contains("提示: 请勾选数据") && out.contains("提示: 请勾选单个数据"));
        assertTrue(out, out.contains("列表 eafc_inspect_detail (1 行)\n    id=521, eafc_base_billid=420"));
        assertTrue(out, out.contains("打开表单: eafc_inspect_detail [bos_list-2] Modal"));
    }

    @Test
    public void logDownloadNeedsSelectionAndLinksDoNotJump() {
        String out = ShellScript.run("data examples/inspect.json", "list eafc_inspect_log", "item eafc_download_report",
                "link eafc_inspect_batchno 0", "show", "link billno 0", "select 610", "item eafc_download_report", "show");
        // Each show prints what was gathered since the previous show. So shows[1] holds the
        // download with nothing selected and the batch-number link, and shows[2] holds the billno
        // link and the download with 610 selected.
        String[] shows = out.split("== bos_list");
        assertTrue(out, shows[1].contains("消息: 请先选择数据!") && !shows[1].contains("跳转失败"));
        assertTrue(out, shows[2].contains("消息: 数据原因,跳转失败!") && !shows[2].contains("请先选择数据"));
        // Neither link may open any form.
        assertTrue("a link opens no bill", !out.contains("打开表单"));
    }
}
