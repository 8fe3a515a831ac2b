package kd.eafc.syset.opplugin.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import host.Store;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.eafc.syset.ShellScript;

public class EafcOrgValidatorTest {

    private static OperationResult save(String arcNumber) {
        ShellScript.run("data src/test/resources/data/orgs.json");
        DynamicObject org = BusinessDataServiceHelper.newDynamicObject("eafc_arc_org");
        org.set("number", "G02");
        org.set("name", "华南公司");
        org.set("eafc_orgfield", 400L);
        org.set("eafc_type", "2");
        org.set("eafc_arcnumber", arcNumber);
        org.set("eafc_general_num", "Q09");
        return SaveServiceHelper.saveOperate("save", "eafc_arc_org", new DynamicObject[] {org}, OperateOption.create());
    }

    @Test
    public void duplicateArcNumberIsRefusedAndNothingStored() {
        OperationResult result = save("A02");
        assertFalse(result.isSuccess());
        assertEquals("机构号不能重复", result.getAllErrorOrValidateInfo().get(0).getMessage());
        assertEquals(3, Store.load("eafc_arc_org", null, null, 0).size());
    }

    @Test
    public void goodSaveIsStored() {
        assertTrue(save("A09").isSuccess());
        assertEquals(4, Store.load("eafc_arc_org", null, null, 0).size());
    }
}
