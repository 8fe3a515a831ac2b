/*
 * Tests the attribute tree picker opened from a rule segment. A business type is chosen through
 * F7, a segment is added with attribute type 5 or 6, and the fixval button opens a tree of the
 * business form's fields. Returning a picked node writes the field key to eafc_fixval and a
 * readable path to eafc_fixval_show on row 0 of the rule model.
 */
package kd.eafc.syset.formplugin.arcnumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.mvc.form.FormView;
import kd.eafc.syset.ShellScript;

public class CustomCodeRuleAttrTreeEditPluginTest {

    /**
     * Shared prefix for rule type 104: business type 201 is chosen, a segment is added with
     * attribute type 5, and the picker is opened on row 0.
     */
    private static final String[] OPEN = {"data examples/arcnumber.json", "open eafc_custom_arcnumber CUS_TYPE=104",
        "f7 eafc_business_mult 201", "click eafc_addcard", "set eafc_attributetype 5 0", "click eafc_fixval_show"};

    /**
     * Appends the extra commands after OPEN, so each test continues from the open picker.
     */
    private static String[] with(String... more) {
        String[] all = new String[OPEN.length + more.length];
        System.arraycopy(OPEN, 0, all, 0, OPEN.length);
        System.arraycopy(more, 0, all, OPEN.length, more.length);
        return all;
    }

    private static IDataModel rule() {
        return FormView.pages().stream().filter(v -> "eafc_custom_arcnumber".equals(v.getFormId())).findFirst().get().getModel();
    }

    @Test
    public void pickedFieldOfTheBusinessFormFillsTheSegment() {
        String out = ShellScript.run(with("show", "node eafc_attrtree eafc_arcorg.number", "click eafc_btnreturndata"));
        assertTrue(out, out.contains("== eafc_coderule_attr 「档案基础单据」"));
        // The picker receives the current row 0, the attribute type and the business form
        // eafc_base_bill as parameters.
        assertTrue(out, out.contains("参数: {CUS_CURRENT_ROW=0, CUS_TYPE=5, CUS_TYPE_1=eafc_base_bill}"));
        assertTrue(out, out.contains("      - eafc_arcorg 档案组织 (eafc_arcorg)\n        - eafc_arcorg.id ID (id)"));
        assertEquals("eafc_arcorg.number", rule().getValue("eafc_fixval", 0));
        assertEquals("档案组织 (eafc_arcorg).编码 (number)", rule().getValue("eafc_fixval_show", 0));
    }

    @Test
    public void aBasedataNodeIsNotAField() {
        // Returning a base-data node instead of one of its fields is refused with a choose-a-child
        // prompt, and eafc_fixval is left empty.
        String out = ShellScript.run(with("node eafc_attrtree eafc_arcorg", "click eafc_btnreturndata", "show"));
        assertTrue(out, out.contains("提示: 请选择下级节点"));
        assertEquals("", rule().getValue("eafc_fixval", 0));
    }

    @Test
    public void theBillNumberAsksFirst() {
        // Double-clicking billno asks for confirmation, and the field is written once the answer
        // yes is given.
        String out = ShellScript.run(with("dblnode eafc_attrtree billno", "show", "answer yes"));
        assertTrue(out, out.contains("确认: 业务对象属性选择了“单据编号 (billno)”，请确认是否继续。"));
        assertEquals("billno", rule().getValue("eafc_fixval", 0));
    }

    @Test
    public void dateAttributeListsOnlyDateFields() {
        // Attribute type 6 narrows the tree to date fields: createtime is listed and billno is
        // not.
        String out = ShellScript.run("data examples/arcnumber.json", "open eafc_custom_arcnumber CUS_TYPE=104",
                "f7 eafc_business_mult 201", "click eafc_addcard", "set eafc_attributetype 6 0", "click eafc_fixval_show", "show");
        assertTrue(out, out.contains("      - createtime 创建时间 (createtime)"));
        assertTrue(out, !out.contains("(billno)"));
    }

    @Test
    public void noBusinessTypeNoPicker() {
        // Without the F7 business type the picker is refused and no form opens.
        String out = ShellScript.run("data examples/arcnumber.json", "open eafc_custom_arcnumber CUS_TYPE=104",
                "click eafc_addcard", "set eafc_attributetype 5 0", "click eafc_fixval_show", "show");
        assertTrue(out, out.contains("提示: 请选择适用分类"));
        assertTrue(out, !out.contains("打开表单"));
    }
}
