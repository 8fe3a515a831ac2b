/*
 * Checks which rows the archive base list beside the archive tree shows after the tree opens,
 * after a node click and after the include-child tick.
 */
package kd.eafc.syset.formplugin.org;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.eafc.syset.ShellScript;

public class GeneralArchiveTreeFormPluginTest {

    private static String listAfter(String... commands) {
        // The script is the two data files, opening the tree, the caller's commands, then
        // switching to the base list and showing it. Five fixed commands surround the caller's
        // commands.
        String[] all = new String[commands.length + 5];
        all[0] = "data src/test/resources/data/orgs.json";
        all[1] = "data examples/general-archive.json";
        all[2] = "open eafc_general_archive_tree";
        System.arraycopy(commands, 0, all, 3, commands.length);
        all[all.length - 2] = "use eafc_general_archive_base";
        all[all.length - 1] = "show";
        String out = ShellScript.run(all);
        // Only the output from the last show is returned, so earlier output cannot satisfy the
        // assertions.
        return out.substring(out.lastIndexOf("> show"));
    }

    @Test
    public void opensWithTheRootAndItsChildrenNodeClickListsThatOrgAndTickingAddsDescendants() {
        // Clicking node 3 lists the single record 上海分部_总账.
        String leaf = listAfter("node eafc_treeview 3");
        assertTrue(leaf, leaf.contains("列表 eafc_general_archive_base (1 行)"));
        assertTrue(leaf, leaf.contains("name=上海分部_总账"));

        // With no commands, the list opened with the tree has 2 rows, without that record. Ticking
        // include-child adds it, giving 3 rows.
        String opened = listAfter();
        assertTrue(opened, opened.contains("列表 eafc_general_archive_base (2 行)"));
        assertFalse(opened, opened.contains("上海分部_总账"));
        String ticked = listAfter("set eafc_chkincludechild true");
        assertTrue(ticked, ticked.contains("列表 eafc_general_archive_base (3 行)"));
    }
}
