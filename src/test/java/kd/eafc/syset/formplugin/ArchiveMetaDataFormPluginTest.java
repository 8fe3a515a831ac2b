/*
 * Tests the archive metadata page through shell scripts: the classification tree of the default
 * scheme, the list of the selected leaf, and how the list changes when the selected node or tab
 * changes. The after helper picks the output of the nth show command so each check reads only one
 * snapshot. One test also checks that selecting a node with no management standard raises no
 * exception.
 */
package kd.eafc.syset.formplugin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.eafc.syset.ShellScript;

/** 分类树、首个叶子的元数据列表、切换节点与页签 */
public class ArchiveMetaDataFormPluginTest {

    static final String DATA = "data examples/archive-metadata.json";

    /** 输出中命令 cmd 之后、下一条命令之前的内容 */
    static String after(String out, String cmd, int nth) {
        // Finds the 0-based nth echo of the command and returns its text up to the next prompt, or
        // to the end of the output.
        int at = -1;
        for (int i = 0; i <= nth; i++) {
            at = out.indexOf("> " + cmd + "\n", at + 1);
        }
        int end = out.indexOf("\n> ", at + 1);
        return out.substring(at, end < 0 ? out.length() : end);
    }

    @Test
    public void treeOfTheDefaultSchemeAndTheListOfTheSelectedLeaf() {
        String out = ShellScript.run(DATA, "open eafc_archive_metadata_page", "show", "use eafc_archive_metadata", "show",
                "use eafc_archive_metadata_page", "custom eafc_customcontrolap getSelectedId 213",
                "use eafc_archive_metadata", "show",
                "use eafc_archive_metadata_page", "tab eafc_tabap eafc_tabpageap1", "use eafc_archive_metadata", "show", "use eafc_archive_metadata_page",
                "custom eafc_customcontrolap getCollapseIds [\"211\"]", "custom eafc_customcontrolap getSelectedId 214", "show");
        String page = after(out, "show", 0);
        // At open, the page must pick 212 by default and must show no node from another scheme.
        assertTrue(page, page.contains("\"selectedId\":\"212\""));
        assertTrue(page, page.contains("\"id\":\"211\",\"title\":\"会计资料\""));
        assertTrue(page, page.contains("\"code\":\"0103\",\"id\":\"214\",\"title\":\"报销单\""));
        assertFalse(page, page.contains("旧方案") || page.contains("\"code\":\"09\""));
        String first = after(out, "show", 1);
        // The first list snapshot belongs to leaf 212; the later ones follow the switch to 213 and
        // then the archive tab.
        assertTrue(first, first.contains("(2 行)") && first.contains("eafc_code=PZ1") && first.contains("eafc_code=PZ2"));
        String other = after(out, "show", 2);
        assertTrue(other, other.contains("(1 行)") && other.contains("eafc_code=HD1"));
        String archive = after(out, "show", 3);
        assertTrue(archive, archive.contains("(2 行)") && archive.contains("eafc_code=M1") && archive.contains("eafc_code=M2"));
        // On the archive tab the list reports the button eafc_baritemap3 as hidden.
        assertTrue(archive, archive.contains("隐藏: [eafc_baritemap3]"));
        String collapsed = after(out, "show", 4);
        // Collapsing 211 and then selecting 214 must both be kept in the control's state.
        assertTrue(collapsed, collapsed.contains("\"selectedId\":\"214\",\"collapseIds\":[\"211\"]"));
    }

    @Test
    public void aNodeWithoutAManagementStandardCanBeLeft() {
        String out = ShellScript.run(DATA, "open eafc_archive_metadata_page", "custom eafc_customcontrolap getSelectedId 211",
                "custom eafc_customcontrolap getSelectedId 213", "use eafc_archive_metadata", "show");
        // Moving from 211 to 213 must print no exception text and must load 213's single row.
        assertFalse(out, out.contains("异常"));
        assertTrue(out, out.contains("(1 行)") && out.contains("eafc_code=HD1"));
    }
}
