/*
 * Tests the enable and disable toolbar items on selected rows, and the code hyperlink that opens a
 * row. The first run disables two of three rows and checks the stored status of each. The second
 * disables and then re-enables one row, follows the link on list row 1, and checks that the opened
 * form shows the record with id 302.
 */
package kd.eafc.syset.formplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import host.Store;
import kd.eafc.syset.ShellScript;

/** 启用/禁用选中行，编码超链接打开该行 */
public class ArchiveMetaDataListPluginTest {

    private static String status(long id) {
        // Status is read straight from the store, so the checks test what was saved, not what the
        // list shows.
        return Store.find("eafc_archive_metadata", id).getString("eafc_status");
    }

    @Test
    public void enableDisableAndLink() {
        ShellScript.run(ArchiveMetaDataFormPluginTest.DATA, "open eafc_archive_metadata_page",
                "use eafc_archive_metadata", "select 301,302", "item eafc_disable");
        assertEquals("2", status(301));
        assertEquals("2", status(302));
        // Row 303 was not selected, so it must keep status "1".
        assertEquals("1", status(303));
        String out = ShellScript.run(ArchiveMetaDataFormPluginTest.DATA, "open eafc_archive_metadata_page",
                "use eafc_archive_metadata", "select 301", "item eafc_disable", "item eafc_enable", "link eafc_code 1", "show");
        assertEquals("1", status(301));
        String shown = ArchiveMetaDataFormPluginTest.after(out, "show", 0);
        // The link on row index 1 must open record 302, with its code shown in the form.
        assertTrue(shown, shown.contains("== eafc_archive_metadata ") && shown.contains("id = 302") && shown.contains("eafc_code = PZ2"));
    }
}
