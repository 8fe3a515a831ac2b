/*
 * Tests syncing platform users into archive users from the user list. The base data in
 * examples/users.json leaves only user 4 synced. Each extra fragment corrects one excluded user,
 * so that user's id joins 4 in the result.
 */
package kd.eafc.syset.formplugin.authmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.eafc.syset.ShellScript;

public class ArcUserGroupTreeListPluginTest {

    /** 载入 examples/users.json 与 extra，同步后档案用户关联的平台用户 */
    private static Set<Long> syncedUsers(String extra) throws Exception {
        // extra is written to a temporary file so the data command can load it after the base
        // file; the file is deleted when the JVM exits.
        File file = File.createTempFile("users", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), extra.getBytes(StandardCharsets.UTF_8));
        ShellScript.run("data examples/users.json", "data " + file, "list eafc_usergroup_user", "item eafc_sync_user");
        Set<Long> ids = new TreeSet<>();
        // Collects the linked platform user id of every archive user in sorted order, so the
        // result compares as a string such as [1, 4].
        for (DynamicObject row : Store.load("eafc_usergroup_user", null, null, 0)) {
            ids.add(row.getLong("eafc_usergroup_id"));
        }
        return ids;
    }

    @Test
    public void syncLeavesOnlyTheRightUserReplacingTheOldRows() throws Exception {
        // Old archive user rows are replaced: exactly one row remains, user 4 with number U04.
        String out = ShellScript.run("data examples/users.json", "list eafc_usergroup_user", "item eafc_sync_user", "show");
        assertEquals(out, 1, Store.load("eafc_usergroup_user", null, null, 0).size());
        DynamicObject row = Store.load("eafc_usergroup_user", null, null, 0).get(0);
        assertEquals("U04 赵档案 zhao 4", row.getString("number") + " " + row.getString("eafc_name") + " "
                + row.getString("eafc_username") + " " + row.getLong("eafc_usergroup_id"));
        assertTrue(out, out.contains("列表 eafc_usergroup_user (1 行)"));
    }

    /** 兼职、无部门、无档案应用全部组织权限各自把用户排除在外：改正这一处，用户就同步进来 */
    @Test
    public void eachExclusionRestsOnItsOwnRule() throws Exception {
        // Each fragment changes one record: user 1 becomes non part-time, user 2 gains department
        // 100, and user 3 gains all-organization permission for the app.
        assertEquals("[1, 4]", syncedUsers("{\"bos_usergroup_user\": [{\"id\": 1, \"number\": \"U01\", \"name\": \"张兼职\","
                + " \"entryentity\": [{\"dpt\": 100, \"ispartjob\": false}]}]}").toString());
        assertEquals("[2, 4]", syncedUsers("{\"bos_usergroup_user\": [{\"id\": 2, \"number\": \"U02\", \"name\": \"李无部门\","
                + " \"entryentity\": [{\"dpt\": 100, \"ispartjob\": false}]}]}").toString());
        assertEquals("[3, 4]", syncedUsers("{\"bos_perm\": [{\"user\": 3, \"app\": \"2K1EZ/E6HUW9\", \"dim\": \"DIM_ORG\","
                + " \"alldim\": true}]}").toString());
    }
}
