/*
 * Tests the business inspection plan form in two ways. Through the shell script, opening or
 * listing the plan form is refused by the licence gate. With PlanBehindGate the form is built
 * directly, so the bill and list plugins can be exercised past that gate. Tests that save first
 * load examples/inspect.json and set user 10 in org 100. Results are read back from the form
 * model, the combo control and the Store.
 */
package kd.eafc.syset.formplugin.inspect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import org.junit.Test;

import host.FormMeta;
import host.Store;
import kd.bos.bill.BillShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.mvc.form.DataModel;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.eafc.syset.ShellScript;

/** 业务检查方案：打开被许可门控拒绝；门控之后的逻辑直接驱动插件方法 */
public class BusinessInspectPluginTest {

    /** 门控之后的方案表单：不经 preOpenForm，直接建模型并挂上方案插件 */
    static class PlanBehindGate extends FormView {
        /**
         * Kept as a field so tests can call plugin methods such as afterBindData directly on the
         * same instance that is registered with the view.
         */
        final BusinessInspectBillPlugin plugin = new BusinessInspectBillPlugin();

        PlanBehindGate() {
            // The view is built from the eafc_inspect_plan metadata with a fresh
            // BillShowParameter. The model is then created for the same form, and the plugin is
            // added and bound to this view, so its calls on the view reach this form.
            super(FormMeta.get("eafc_inspect_plan"), new BillShowParameter(), null);
            model = new DataModel(this, "eafc_inspect_plan");
            plugins.add(plugin);
            plugin.setView(this);
        }
    }

    @Test
    public void openingIsRefusedByTheGate() {
        // Both commands run in one script, and each must answer with the licence error and leave
        // the form unopened.
        String out = ShellScript.run("open eafc_inspect_plan", "list eafc_inspect_plan");
        assertTrue(out, out.contains("> open eafc_inspect_plan\n错误: 当前功能未获得许可，请联系管理员。 (表单未打开)\n"
                + "> list eafc_inspect_plan\n错误: 当前功能未获得许可，请联系管理员。 (表单未打开)"));
    }

    @Test
    public void behindTheGateSaveNumbersPlansPerOrg() {
        ShellScript.run("data examples/inspect.json", "context user=10 org=100");
        List<String> numbers = new ArrayList<>();
        // Each pass builds a fresh plan and saves it, so two saves in one org must get consecutive
        // numbers ending 0001 and 0002.
        for (int i = 0; i < 2; i++) {
            PlanBehindGate plan = new PlanBehindGate();
            plan.clickItem("bar_save");
            numbers.add((String) plan.getModel().getValue("eafc_plannum"));
        }
        assertEquals(Arrays.asList("ORG010001", "ORG010002"), numbers);
        // A load with no filter shows that both saves were stored as separate rows.
        assertEquals(2, Store.load("eafc_inspect_plan", null, null, 0).size());
    }

    @Test
    public void behindTheGateFieldListShowsBillFieldsWithCodeAndNameForBasedata() {
        PlanBehindGate plan = new PlanBehindGate();
        // The view never goes through an open sequence here, so the test fires the bind event
        // itself to fill the field combo.
        plan.plugin.afterBindData(new EventObject(plan));
        StringBuilder items = new StringBuilder();
        for (ComboItem item : plan.<ComboEdit>getControl("fpy_eafc_filed").getComboItems()) {
            items.append(item.getValue()).append('=').append(item.getCaption().getLocaleValue()).append(' ');
        }
        // Items follow the metadata field order, with ID first. Plain fields appear once as
        // value=caption. The basedata fields creator, modifier and eafc_org each split into
        // .number and .name items, with 编码 and 名称 added to the caption. The trailing space comes
        // from the loop.
        assertEquals("id=ID billno=单据编号 billstatus=单据状态 creator.number=创建人.编码 creator.name=创建人.名称 "
                + "createtime=创建时间 modifier.number=修改人.编码 modifier.name=修改人.名称 modifytime=修改时间 "
                + "eafc_org.number=业务组织.编码 eafc_org.name=业务组织.名称 eafc_bizdate=业务日期 eafc_amount=金额 ", items.toString());
    }

    @Test
    public void behindTheGateListModifiesOneRowInANewTab() {
        ShellScript.run("data examples/inspect.json", "context user=10 org=100");
        for (int i = 0; i < 2; i++) {
            new PlanBehindGate().clickItem("bar_save");
        }
        ListShowParameter p = new ListShowParameter();
        p.setBillFormId("eafc_inspect_plan");
        // Built with no parent. The list plugins are bound to this view before refresh, so they
        // can use it.
        ListView list = new ListView(p, null);
        list.getPlugins().forEach(plugin -> plugin.setView(list));
        list.refresh();
        // With two rows selected, modify must only log the single-record prompt.
        list.select(Arrays.asList(list.getRows().get(0).getPkValue(), list.getRows().get(1).getPkValue()));
        list.invokeOperation("modify");
        assertEquals(Arrays.asList("提示: 请选择一条记录"), list.takeLog());
        // beforeShowBill is invoked directly with a fresh parameter. The cast requires the first
        // list plugin to be BusinessInspectListPlugin, and the plugin must set the main new tab
        // style.
        BeforeShowBillFormEvent e = new BeforeShowBillFormEvent(new BillShowParameter());
        ((BusinessInspectListPlugin) list.getPlugins().get(0)).beforeShowBill(e);
        assertEquals(ShowType.MainNewTabPage, e.getParameter().getOpenStyle().getShowType());
    }
}
