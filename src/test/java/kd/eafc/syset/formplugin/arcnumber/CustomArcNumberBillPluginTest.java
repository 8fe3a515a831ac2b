/*
 * Tests the archive number rule editor for rule type 102. Its segments are entry rows labelled
 * 编码一段, 编码二段 and so on, and required rows are marked (必选). Scripts open the form with CUS_TYPE=102
 * and add, delete or edit segments. The checks then read the live model from FormView.pages() for
 * labels, values and locks.
 */
package kd.eafc.syset.formplugin.arcnumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.form.FormView;
import kd.eafc.syset.ShellScript;

public class CustomArcNumberBillPluginTest {

    /**
     * Finds the first open page whose form id is eafc_custom_arcnumber and returns label/fixed
     * value for each segment row. get() fails the test if no such page is open.
     */
    private static List<String> labels() {
        List<String> list = new ArrayList<>();
        for (DynamicObject row : FormView.pages().stream().filter(v -> "eafc_custom_arcnumber".equals(v.getFormId())).findFirst().get().getModel().getEntryEntity("eafc_entryentity")) {
            list.add(row.getString("eafc_labelapnum") + "/" + row.getString("eafc_fixval"));
        }
        return list;
    }

    @Test
    public void newSys002RuleHasFourRequiredSegments() {
        String out = ShellScript.run("data examples/arcnumber.json", "open eafc_custom_arcnumber CUS_TYPE=102", "show");
        // A new rule shows a default sample number and four required segments preset to
        // general_num, first_category, volume_num and file_num.
        assertTrue(out, out.contains("eafc_textfield = 默认档案号规则：A001-KU·PZ·PZ·2023·D30-0008-0007"));
        assertTrue(out, out.contains("标签 eafc_labelap: 按卷档案号规则"));
        assertEquals("[编码一段 (必选)/general_num, 编码二段 (必选)/first_category, 编码三段 (必选)/volume_num, 编码四段 (必选)/file_num]",
                labels().toString());
    }

    @Test
    public void addingAndDeletingASegmentRenumbersTheLabels() {
        // Adding a card inserts an empty, unlocked segment at index 2. The required segments after
        // it move to indexes 3 and 4, and the labels are renumbered up to 编码五段.
        String added = ShellScript.run("data examples/arcnumber.json", "open eafc_custom_arcnumber CUS_TYPE=102", "click eafc_addcard", "show");
        // 必选段的锁定随行移动，新增段不锁定
        assertTrue(added, added.contains("锁定: [eafc_splitsign#0, eafc_serialbasis#0, eafc_splitsign#1, eafc_serialbasis#1, eafc_splitsign#3, eafc_serialbasis#3, eafc_splitsign#4, eafc_serialbasis#4]"));
        assertEquals("[编码一段 (必选)/general_num, 编码二段 (必选)/first_category, 编码三段 /, 编码四段 (必选)/volume_num, 编码五段 (必选)/file_num]",
                labels().toString());
        // After the add, row 3 is a required segment, so its delete is refused by name. Row 2 is
        // the added segment and is removed, which restores the original four labels.
        String out = ShellScript.run("data examples/arcnumber.json", "open eafc_custom_arcnumber CUS_TYPE=102", "click eafc_addcard",
                "rowclick eafc_entryentity 3", "click eafc_delcard", "rowclick eafc_entryentity 2", "click eafc_delcard", "show");
        assertTrue(out, out.contains("提示: 编码四段 (必选) 不可删除"));
        assertEquals("[编码一段 (必选)/general_num, 编码二段 (必选)/first_category, 编码三段 (必选)/volume_num, 编码四段 (必选)/file_num]",
                labels().toString());
    }

    @Test
    public void sys002SegmentsStayPresetFields() {
        // The value 3 set as attribute type on the new row ends up as 1, because the combo offers
        // only the preset field type. Opening the picker on required row 0 is refused.
        String out = ShellScript.run("data examples/arcnumber.json", "open eafc_custom_arcnumber CUS_TYPE=102", "click eafc_addcard",
                "set eafc_attributetype 3 2", "rowclick eafc_entryentity 0", "click eafc_fixval_show", "show");
        // 档案号规则只有预置字段；必选段不能改
        assertTrue(out, out.contains("下拉 eafc_attributetype: 1=预置字段\n"));
        assertTrue(out, out.contains("提示: 必选编码段不可改!"));
        assertEquals("编码三段 /", labels().get(2));
        assertEquals("1", FormView.pages().stream().filter(v -> "eafc_custom_arcnumber".equals(v.getFormId())).findFirst().get().getModel().getValue("eafc_attributetype", 2));
    }

    @Test
    public void presetFieldPickerFillsTheSegment() {
        // Opening the picker on the new row and double-clicking row 1 fills the segment with
        // second_category.
        String out = ShellScript.run("data examples/arcnumber.json", "open eafc_custom_arcnumber CUS_TYPE=102", "click eafc_addcard",
                "click eafc_fixval_show", "show", "rowdblclick eafc_formatentry 1");
        // 已选的预置字段不再列出
        assertTrue(out, out.contains("[0] id=0, eafc_format=机构/问题代码, eafc_number=org_code"));
        assertTrue(out, !out.contains("eafc_format=案卷号"));
        assertEquals("编码三段 /second_category", labels().get(2));
    }
}
