/*
 * Tests the general archive save operation through the shell, always as user 1 in org 100000 with
 * orgs.json and general-archive.json loaded. saved() turns the stored records of one org into
 * "number name" strings ordered by number, so each test compares a whole list. Checks cover
 * duplicate refusal, generated numbers and names, given values kept on repeated saves, and
 * numbering after the current org changes.
 */
package kd.eafc.syset.opplugin.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.eafc.syset.ShellScript;

public class GeneralArchiveOpPluginTest {

    private static String run(String... commands) {
        String[] all = new String[commands.length + 3];
        all[0] = "context user=1 org=100000";
        all[1] = "data src/test/resources/data/orgs.json";
        all[2] = "data examples/general-archive.json";
        System.arraycopy(commands, 0, all, 3, commands.length);
        return ShellScript.run(all);
    }

    private static List<String> saved(long orgId) {
        List<String> list = new ArrayList<>();
        // Filters on the record's eafc_org and orders by number, so the expected lists are in
        // number order.
        for (DynamicObject row : Store.load("eafc_general_archive_base",
                new QFilter[] {new QFilter("eafc_org", "=", orgId)}, "number", 0)) {
            list.add(row.getString("number") + " " + row.getString("name"));
        }
        return list;
    }

    @Test
    public void duplicateIsRefusedAndEmptyNumberAndNameAreFilled() {
        // The first save for org 200 with book type 2 is stored as A001. An identical second
        // record is refused as a duplicate. Changing it to book type 3 saves it as A002.
        String out = run("open eafc_general_archive_base", "set eafc_org 200", "set eafc_booktype 2", "op save",
                "close", "open eafc_general_archive_base", "set eafc_org 200", "set eafc_booktype 2", "op save",
                "show", "set eafc_booktype 3", "op save");
        assertTrue(out, out.contains("操作失败: 保存失败\n    - 请勿重复配置"));
        assertEquals("[A001 华东公司_明细账, A002 华东公司_日记账, G01-ZZ 华东公司_总账]", saved(200).toString());
    }

    @Test
    public void givenNumberAndNameAreKeptAndASavedRecordSavesAgain() {
        // The given N1 and 南区 are kept. Saving the same record again after a description change,
        // and resaving stored record 902, are not refused as duplicates.
        String out = run("open eafc_general_archive_base", "set eafc_org 400", "set eafc_booktype 2",
                "set number N1", "set name 南区", "op save", "set eafc_desc x", "op save",
                "open eafc_general_archive_base pkid=902", "set eafc_desc y", "op save");
        assertTrue(out, !out.contains("请勿重复配置"));
        assertEquals("[N1 南区]", saved(400).toString());
    }

    @Test
    public void numbersCountPerCurrentOrg() {
        // The first save, in current org 100000, is for org 200. After switching to current org
        // 200, the save for org 300 still gets A001, not A002.
        run("open eafc_general_archive_base", "set eafc_org 200", "set eafc_booktype 2", "op save",
                "context org=200", "open eafc_general_archive_base", "set eafc_org 300", "set eafc_booktype 2",
                "op save");
        assertEquals("[A001 上海分部_明细账, G0101-ZZ 上海分部_总账]", saved(300).toString());
    }
}
