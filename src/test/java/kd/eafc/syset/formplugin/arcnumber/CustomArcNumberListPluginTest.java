/*
 * Tests the archive number rule list and its rule tree. Tree nodes filter the list, new opens a
 * rule preset to the selected node, and serial repair needs a rule node. Under the root nodes,
 * code rules and title rules are grouped separately.
 */
package kd.eafc.syset.formplugin.arcnumber;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.eafc.syset.ShellScript;

public class CustomArcNumberListPluginTest {

    @Test
    public void treeFiltersAndNewOpensARuleOfTheNode() {
        // A root node leaves no rule selected, so new is refused. Selecting node 102 passes
        // CUS_TYPE=102 to the new form, which shows that node in eafc_custom_numtree.
        String out = ShellScript.run("data examples/arcnumber.json", "list eafc_custom_arcnumber", "show",
                "node treeview 104", "show", "node treeview root_id_0", "item eafc_new", "show",
                "node treeview 102", "item eafc_new", "show");
        assertTrue(out, out.contains("      - root_num_id_0 编码规则\n        - 101 按件档案号规则"));
        assertTrue(out, out.contains("      - root_name_id_0 题名规则\n        - 108 文档题名规则"));
        // 节点 104 只列文件题名规则的规则
        assertTrue(out, out.contains("列表 eafc_custom_arcnumber (1 行)\n    id=402"));
        assertTrue(out, out.contains("提示: 请选中左侧的规则再新增"));
        assertTrue(out, out.contains("参数: {CUS_TYPE=102}"));
        assertTrue(out, out.contains("eafc_custom_numtree = 102(SYS_002 按卷档案号规则)"));
    }

    @Test
    public void syncSerialNeedsARuleNode() {
        // Repair is refused from the root node and runs from node 102. The final query prints the
        // billno values left in eafc_common_serial.
        String out = ShellScript.run("data examples/arcnumber.json", "list eafc_custom_arcnumber",
                "node treeview root_num_id_0", "item fpy_sync_serial", "node treeview 102", "item fpy_sync_serial", "show",
                "query eafc_common_serial billno");
        assertTrue(out, out.contains("提示: 先选择自定义编号的对应节点"));
        assertTrue(out, out.contains("成功: 修复流水号完成!"));
        // SYS_002 的两行合为流水最大的一行，SYS_005 不动
        assertTrue(out, out.contains("eafc_common_serial (2 行)\n  billno=S3\n  billno=S2"));
    }
}
