/*
 * Drives the general archive base form through the shell, with orgs.json and general-archive.json
 * always loaded first by run(). It checks which orgs the org F7 offers, the superior org filled
 * from the chosen org, and the locked or view state of saved records.
 */
package kd.eafc.syset.formplugin.org;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.eafc.syset.ShellScript;

public class GeneralArchiveFormPluginTest {

    private static String run(String... commands) {
        String[] all = new String[commands.length + 2];
        all[0] = "data src/test/resources/data/orgs.json";
        all[1] = "data examples/general-archive.json";
        System.arraycopy(commands, 0, all, 2, commands.length);
        return ShellScript.run(all);
    }

    @Test
    public void orgFillsItsParentAndTheF7OffersOnlyOrgsWithArchiveOrgs() {
        String out = run("open eafc_general_archive_base", "f7 eafc_org 300", "show", "f7 eafc_org 100000", "show");
        // The F7 on eafc_org offers exactly orgs 200, 300 and 100000.
        assertTrue(out, out.contains("F7 bos_org 可选: 200(G01 华东公司) 300(G0101 上海分部) 100000(G 集团)\n"));
        // The text between the first and the last show covers picking org 300, which must fill
        // superior org 200. Picking 100000 must leave it null.
        String first = out.substring(out.indexOf("> show"), out.lastIndexOf("> show"));
        assertTrue(first, first.contains("eafc_superior_org = 200(G01 华东公司)"));
        String top = out.substring(out.lastIndexOf("> show"));
        assertTrue(top, top.contains("eafc_superior_org = null"));
    }

    @Test
    public void savedEnabledRecordIsLockedAndDisabledOneReadOnly() {
        // Record 902 opens with five fields locked, and record 903 opens in VIEW status.
        String enabled = run("open eafc_general_archive_base pkid=902", "show");
        assertTrue(enabled, enabled.contains("锁定: [eafc_booktype, eafc_org, number, eafc_superior_org, eafc_effective_time]"));
        String disabled = run("open eafc_general_archive_base pkid=903", "show");
        assertTrue(disabled, disabled.contains("] VIEW\n"));
    }
}
