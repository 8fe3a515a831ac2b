/*
 * Checks that the date format picker for a type-105 rule lists 11 formats, each with a sample
 * value, and writes the chosen one back. Row 6 is picked and returned, after which the rule
 * model's eafc_format on row 0 must read yyyy-MM-dd.
 */
package kd.eafc.syset.formplugin.arcnumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.mvc.form.FormView;
import kd.eafc.syset.ShellScript;

public class EafcCodeRuleDateFormatPluginTest {

    @Test
    public void dateSegmentTakesTheChosenFormat() {
        String out = ShellScript.run("data examples/arcnumber.json", "open eafc_custom_arcnumber CUS_TYPE=105",
                "click eafc_addcard", "set eafc_attributetype 3 0", "click eafc_format", "show",
                "rowclick eafc_formatentry 6", "click eafc_btnreturndata", "show");
        assertTrue(out, out.contains("eafc_formatentry: 11 行\n    [0] id=0, eafc_format=yyyy, eafc_number=2024"));
        assertTrue(out, out.matches("(?s).*打开表单: eafc_coderule_dateformat \\[\\S+\\] Modal.*"));
        assertEquals("yyyy-MM-dd", FormView.pages().stream().filter(v -> "eafc_custom_arcnumber".equals(v.getFormId())).findFirst().get().getModel().getValue("eafc_format", 0));
    }
}
