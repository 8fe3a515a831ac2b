/*
 * Tests the inspection schema form through the shell. TICK_AND_SAVE is the shared script: it loads
 * data, sets the context, opens a new schema numbered FA01, enables and configures items js1_1 and
 * js2_4, and saves. Tests append their own commands to it with concat. Checks cover the JSON
 * configuration columns written on save, how they are restored on reopen, detection type and level
 * following the enable switches, and refusal of a second schema with the same priority in one org.
 */
package kd.eafc.syset.formplugin.inspect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.eafc.syset.ShellScript;

/** 检测方案 */
public class InspectSchemaBasePluginTest {

    private static final String[] TICK_AND_SAVE = {"data examples/inspect.json", "context user=10 org=100",
        "open eafc_inspect_schema", "set number FA01", "set eafc_enable_js1_1 true", "set eafc_maxlen_js1_1 200",
        "set eafc_maxlen_l_js1_1 true", "set eafc_enable_js2_4 true", "set eafc_level_js2_4 2",
        "set eafc_title_js2_4 true", "item bar_save"};

    @Test
    public void savedTicksBecomeJsonAndComeBackOnReopen() {
        // After the save, the script closes the form, lists schemas and follows the number link of
        // row 0, which reopens the saved schema as the third form.
        String out = ShellScript.run(concat(TICK_AND_SAVE, "close", "list eafc_inspect_schema", "link number 0", "show"));
        DynamicObject row = Store.load("eafc_inspect_schema", null, null, 0).get(0);
        // js1_1 keeps max length 200 and level "1", which the script never sets. gd1_1 is never
        // ticked and is still stored, with eafc_enable false.
        assertEquals("{\"js1_1\":{\"eafc_maxlen\":200,\"eafc_level\":\"1\"},\"gd1_1\":{\"eafc_enable\":false}}",
                row.getString("eafc_real_config_tag"));
        // The js2_4 title tick is stored as a selectedData entry, alongside the level 2 set in the
        // script.
        assertEquals("{\"js2_4\":{\"selectedData\":[\"eafc_title\"],\"eafc_level\":\"2\"}}",
                row.getString("eafc_integrity_config_tag"));
        // Detection type lists the categories of the enabled items, 1 and 2 here.
        assertEquals("1,2", row.getString("eafc_detection_type"));
        assertEquals("ticks have no column of their own", Boolean.FALSE, row.get("eafc_title_js2_4"));
        // Output from the third form's tag onward is the reopened form. Each listed value,
        // including untouched ones such as eafc_period_js2_4 false, must be rebuilt from the JSON.
        String reopened = out.substring(out.indexOf("[eafc_inspect_schema-3]"));
        for (String shown : new String[] {"eafc_enable_js1_1 = true", "eafc_maxlen_js1_1 = 200", "eafc_maxlen_l_js1_1 = true",
            "eafc_level_js1_1 = 1", "eafc_enable_js2_4 = true", "eafc_level_js2_4 = 2", "eafc_title_js2_4 = true",
            "eafc_period_js2_4 = false", "eafc_enable_gd1_1 = false"}) {
            assertTrue(shown + "\n" + reopened, reopened.contains(shown));
        }
    }

    @Test
    public void enableSwitchesDetectionTypeAndLevel() {
        // js4_1 is enabled before js1_1, yet the type reads 1,4 in ascending order, and enabling
        // js4_1 sets its level to 1. Disabling js4_1 then leaves only 1.
        String out = ShellScript.run("data examples/inspect.json", "context user=10 org=100", "open eafc_inspect_schema",
                "set eafc_enable_js4_1 true", "set eafc_enable_js1_1 true", "show", "set eafc_enable_js4_1 false", "show");
        String[] shows = out.split("== eafc_inspect_schema");
        assertTrue(shows[1], shows[1].contains("eafc_detection_type = 1,4") && shows[1].contains("eafc_level_js4_1 = 1"));
        // The newline makes sure the value is exactly 1 and not a longer list.
        assertTrue(shows[2], shows[2].contains("eafc_detection_type = 1\n"));
    }

    @Test
    public void samePriorityInOneOrgIsRefused() {
        // The second schema, FA02, sets nothing but its number and is refused as having the same
        // priority in org 100. Only the first row stays stored.
        String out = ShellScript.run(concat(TICK_AND_SAVE, "close", "open eafc_inspect_schema", "set number FA02",
                "item bar_save", "show"));
        assertTrue(out, out.contains("错误: 同一组织下不能存在相同优先级的配置项"));
        assertEquals(1, Store.load("eafc_inspect_schema", null, null, 0).size());
    }

    /**
     * Builds a new array of head followed by tail and leaves both inputs unchanged.
     * InspectDetailTipsFormPluginTest uses it too.
     */
    static String[] concat(String[] head, String... tail) {
        String[] all = new String[head.length + tail.length];
        System.arraycopy(head, 0, all, 0, head.length);
        System.arraycopy(tail, 0, all, head.length, tail.length);
        return all;
    }
}
