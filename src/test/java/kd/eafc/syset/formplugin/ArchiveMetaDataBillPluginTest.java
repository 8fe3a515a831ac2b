/*
 * Tests how codes are numbered for new archive metadata records. Each test loads the example data,
 * opens the page, selects a tree node (and, for one test, the archive tab), then creates and saves
 * two named records. Afterwards it reads the stored codes for a business type and data type, in id
 * order. A separate case loads a row whose code is not a type prefix plus a number, and checks
 * that saving a new record fails and adds nothing.
 */
package kd.eafc.syset.formplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.eafc.syset.ShellScript;

/** 新元数据的编码 = 业务类型编码 + 下一序号，档案数据为 M + 序号 */
public class ArchiveMetaDataBillPluginTest {

    /**
     * Codes are read in id order, so the list shows creation order for the given business type and
     * data type.
     */
    private static List<String> codes(long businessType, String dataType) {
        List<String> codes = new ArrayList<>();
        QFilter f = new QFilter("eafc_business_type", "=", businessType).and("eafc_data_type", "=", dataType);
        for (DynamicObject row : Store.load("eafc_archive_metadata", f.toArray(), "id", 0)) {
            codes.add(row.getString("eafc_code"));
        }
        return codes;
    }

    private static String[] script(String... pre) {
        List<String> cmds = new ArrayList<>();
        cmds.add(ArchiveMetaDataFormPluginTest.DATA);
        cmds.add("open eafc_archive_metadata_page");
        for (String c : pre) {
            cmds.add(c);
        }
        // Each pass opens a new record, names it, saves it and closes it, so the second record is
        // numbered after the first one has been saved.
        for (String name : new String[] {"甲", "乙"}) {
            cmds.add("use eafc_archive_metadata");
            cmds.add("item eafc_new");
            cmds.add("set name " + name);
            cmds.add("item bar_save");
            cmds.add("close");
        }
        return cmds.toArray(new String[0]);
    }

    @Test
    public void twoNewRowsUnderBusinessTypeBT() {
        ShellScript.run(script("custom eafc_customcontrolap getSelectedId 214"));
        // Node 214 maps to business type 103; with no existing rows there, the two new records get
        // BT1 and BT2.
        assertEquals("[BT1, BT2]", codes(103, "1").toString());
    }

    @Test
    public void archiveRowsAreNumberedMAfterTheLastOfTheirBusinessType() {
        ShellScript.run(script("custom eafc_customcontrolap getSelectedId 213", "tab eafc_tabap eafc_tabpageap1"));
        // The stored M2 is the last archive code for type 102, so the two new records continue
        // from it as M3 and M4.
        assertEquals("[M2, M3, M4]", codes(102, "2").toString());
    }

    @Test
    public void aCodeThatIsNotTypeAndNumberFailsTheSave() {
        String out = ShellScript.run(ArchiveMetaDataFormPluginTest.DATA, "data src/test/resources/data/metadata-badcode.json",
                "open eafc_archive_metadata_page", "custom eafc_customcontrolap getSelectedId 214",
                "use eafc_archive_metadata", "item eafc_new", "item bar_save", "show");
        // The failed save must report the error and leave only the stored BT-A row.
        assertTrue(out, out.contains("错误: 保存元数据失败,请联系管理员"));
        assertEquals("[BT-A]", codes(103, "1").toString());
    }
}
