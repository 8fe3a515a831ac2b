/*
 * Drives the inspection detail tips form through the shell. Each run loads inspect.json, sets user
 * 10 in org 100 and opens the result list, which later commands reach as bos_list-1. It then opens
 * the tips form for the given detail id, with preListPage pointing at that list. Tests tick
 * manual-check rows and save. They then check the base bill, the result's manual items, the
 * behavior log rows, and the messages shown on the tips form and on the list it returns to.
 */
package kd.eafc.syset.formplugin.inspect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.eafc.syset.ShellScript;

/** 检测详情 */
public class InspectDetailTipsFormPluginTest {

    private static String run(String detailId, String... commands) {
        String[] head = {"data examples/inspect.json", "context user=10 org=100", "list eafc_four_inspect_result",
            "open eafc_inspect_detail_tips detailId=" + detailId + "L preListPage=bos_list-1"};
        return ShellScript.run(InspectSchemaBasePluginTest.concat(head, commands));
    }

    private static List<DynamicObject> logs() {
        // Every row of the behavior log, with no filter.
        return Store.load("fpy_behavior_log", null, null, 0);
    }

    @Test
    public void manualPassOfAllStrictItemsPassesTheBillAndLogsIt() {
        // Ticking rows 0 and 1 covers both strict items. After save, bill 410 loses its detail
        // link (0) and gets status 1, data status 2 and the passed result. The result's manual
        // items then list JS1_1,JS2_7_0.
        String out = run("511", "set eafc_manualcheck true 0", "set eafc_manualcheck true 1", "click eafc_save", "show",
                "use bos_list-1", "show");
        DynamicObject bill = Store.find("eafc_base_bill", 410L);
        assertEquals(0L, bill.get("eafc_inspect_detail"));
        assertEquals("1", bill.get("eafc_inspect_status"));
        assertEquals("2", bill.get("eafc_data_stauts"));
        assertEquals("检测通过", bill.get("eafc_check_result"));
        assertEquals("JS1_1,JS2_7_0", Store.find("eafc_four_inspect_result", 510L).getString("eafc_manual_items"));
        assertEquals(1, logs().size());
        DynamicObject log = logs().get(0);
        // The single log row, joined with |, must read behavior 2, bill 410, entity
        // eafc_base_bill, archive org 200 and operator user 10.
        assertEquals("2|410|eafc_base_bill|200|10", log.getString("fpy_behavior") + "|" + log.get("fpy_billid") + "|"
                + log.getString("fpy_entity") + "|" + log.getDynamicObject("fpy_arcorg").getPkValue() + "|"
                + log.getDynamicObject("fpy_operator").getPkValue());
        // The first message is shown on the tips form. The second is shown on the list page
        // reached with use bos_list-1.
        assertTrue(out, out.contains("成功: 复检完成，共2条数据！\n  成功: 检测通过，无检测详情"));
        assertTrue(out, out.contains("成功: 复检成功，2条数据！"));
    }

    @Test
    public void nothingTickedOrSomeStrictLeftChangesNoBill() {
        // Saving with nothing ticked gives the selection error. Ticking only row 0 and saving
        // still leaves the strict JS2_7_0 row. So bill 410 keeps detail 511 and no log is written,
        // while the manual items hold only JS1_1.
        String out = run("511", "show", "click eafc_save", "set eafc_manualcheck true 0", "click eafc_save", "show");
        assertTrue(out, out.contains("标签 eafc_unaccess: 2") && out.contains("标签 eafc_period: 2026-11-30\n"));
        assertTrue(out, out.contains("错误: 请至少勾选一条数据！"));
        assertTrue(out, out.contains("eafc_entity: 1 行\n    [0] id=0, eafc_inspect_type=严格管控(必须处理), eafc_inspect_item=JS2_7_0"));
        assertEquals("JS1_1", Store.find("eafc_four_inspect_result", 510L).getString("eafc_manual_items"));
        assertEquals(511L, Store.find("eafc_base_bill", 410L).get("eafc_inspect_detail"));
        assertEquals(0, logs().size());
        // A detail id with no result (999) reports that no result is found when saving.
        assertTrue(run("999", "click eafc_save", "show").contains("提示: 找不到检测结果"));
    }

    @Test
    public void withAReminderLeftTheBillKeepsItsDetailButPasses() {
        // For detail 521, row 1 is shown locked. Ticking row 0 and saving gives bill 420 status 1,
        // keeps its detail link 521 and writes one log.
        String out = run("521", "show", "set eafc_manualcheck true 0", "click eafc_save");
        assertTrue(out, out.contains("锁定: [eafc_manualcheck#1]"));
        DynamicObject bill = Store.find("eafc_base_bill", 420L);
        assertEquals(521L, bill.get("eafc_inspect_detail"));
        assertEquals("1", bill.get("eafc_inspect_status"));
        assertEquals(1, logs().size());
    }

    @Test
    public void operationColumnOpensMatchAndEditForms() {
        // related_match opens the voucher match form in a new tab with voucherIds [410].
        // handle_edit opens bill 410 modal in EDIT status. The form suffixes -3 and -4 count forms
        // opened in this run after the list and the tips form.
        String out = run("511", "op related_match", "show", "use eafc_inspect_detail_tips", "op handle_edit", "show",
                "use eafc_inspect_detail_tips", "show");
        assertTrue(out, out.contains("打开表单: eafc_voucher_match [eafc_voucher_match-3] MainNewTabPage"));
        assertTrue(out, out.contains("参数: {voucherIds=[410]}"));
        assertTrue(out, out.contains("打开表单: eafc_base_bill [eafc_base_bill-4] Modal"));
        assertTrue(out, out.contains("[eafc_base_bill-4] EDIT\n  id = 410"));
        assertTrue(out, out.contains("操作列 eafc_operationcolumnap [0]: handle_edit\n  操作列 eafc_operationcolumnap [1]: related_match"));
    }
}
