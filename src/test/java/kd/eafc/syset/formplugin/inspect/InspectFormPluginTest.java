/*
 * Opens the four-property inspection form on inspect.json and checks the shown grids: the row
 * count of each of the four entries, one row's strategy code and link flags, the four group flags,
 * and that nothing labelled S9 is shown.
 */
package kd.eafc.syset.formplugin.inspect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.eafc.syset.ShellScript;

/** 四性检测 */
public class InspectFormPluginTest {

    @Test
    public void oneRowPerBaseStrategyWithCodeLinksAndGroups() {
        String out = ShellScript.run("data examples/inspect.json", "open eafc_four_inspect", "show");
        // The four entries must hold 1, 2, 1 and 1 rows.
        assertTrue(out, out.contains("eafc_entryentity1: 1 行") && out.contains("eafc_entryentity2: 2 行")
                && out.contains("eafc_entryentity3: 1 行") && out.contains("eafc_entryentity4: 1 行"));
        assertTrue(out, out.contains("eafc_basedatafield2=303(S3 凭证关联检测), eafc_strategy_code2=JS2_7, eafc_collect_link2=false, "
                + "eafc_archive_link2=true, eafc_transfer_link2=false, eafc_long_save_link2=false"));
        assertTrue(out, out.contains("eafc_collect_group = true\n  eafc_archive_group = true\n  eafc_transfer_group = false\n"
                + "  eafc_long_save_group = true"));
        // indexOf returns -1 only when S9 appears nowhere in the output.
        assertEquals("nature 5 is left out", -1, out.indexOf("S9"));
    }
}
