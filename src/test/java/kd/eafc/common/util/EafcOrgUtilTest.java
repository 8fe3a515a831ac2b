package kd.eafc.common.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.eafc.syset.ShellScript;

public class EafcOrgUtilTest {

    /**
     * Reads the first structure row stored for an organisation; the Store keeps the state left by
     * the last ShellScript run.
     */
    private static DynamicObject struct(long arcOrgId) {
        return Store.load("eafc_org_structure", new QFilter("eafc_arcorg", "=", arcOrgId).toArray(), null, 0).get(0);
    }

    @Test
    public void fondsNumbersSkipUsedAndReservedOnesUntilReleased() {
        ShellScript.run("data src/test/resources/data/orgs.json");
        // A001 is reserved here, so the next call has to skip it, and A002 is excluded by its
        // argument, leaving A003.
        assertEquals("A001", EafcOrgUtil.getEafcOrgNum(null));
        assertEquals("A003", EafcOrgUtil.getEafcOrgNum(new HashSet<>(Arrays.asList("A002"))));
        EafcOrgUtil.removeCacheEafcOrgNum("A001");
        // After A001 is released it is again the lowest free number.
        assertEquals("A001", EafcOrgUtil.getEafcOrgNum(null));
    }

    @Test
    public void movingAnOrgRechainsItsDescendantsAndLeafFlags() {
        ShellScript.run("data src/test/resources/data/orgs.json");
        // The order matters: 3 must already have a structure row under 1 before 2 can be placed
        // under 3, because the method ignores a parent that has no row.
        EafcOrgUtil.saveStructParent(Store.find("eafc_arc_org", 3L), 1L);
        EafcOrgUtil.saveStructParent(Store.find("eafc_arc_org", 2L), 3L);
        assertEquals("G!G0101!G01", struct(2L).getString("eafc_fullnumber"));
        assertEquals("1!3!2", struct(2L).getString("eafc_fullfid"));
        assertEquals("1", struct(2L).getString("eafc_isleaf"));
        assertEquals("0", struct(3L).getString("eafc_isleaf"));
    }
}
