package kd.eafc.common.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.eafc.syset.ShellScript;

/** 分类方案的选取：默认方案，无默认时取编码最小的，停用的不取；只有管理的分类带管理标准 */
public class CategoryManagerHelperTest {

    private static List<String> codes(CategoryScheme scheme) {
        List<String> codes = new ArrayList<>();
        for (DynamicObject row : scheme.getSortDynamicObjectCollection()) {
            codes.add(row.getString("eafc_category_code") + ":" + row.getString("eafc_category.number"));
        }
        return codes;
    }

    @Test
    public void schemeChoiceAndStandards() {
        ShellScript.run("data examples/archive-metadata.json");
        CategoryScheme scheme = new CategoryManagerHelper(null, null).defaultScheme();
        assertEquals("[01:KJ, 0101:PZ, 0102:HD, 0103:BT]", codes(scheme).toString());
        assertNull(scheme.getManagementStandard(100L));
        assertEquals("1", scheme.getManagementStandard(101L).getAggregLevel());
        CategoryScheme copy = CategoryManagerHelper.deserializeToBase64Scheme(CategoryManagerHelper.serializeToBase64Scheme(scheme));
        assertEquals(codes(scheme), codes(copy));
        assertNotNull(copy.getManagementStandard(103L));

        assertEquals("[09:BT]", codes(new CategoryManagerHelper("FA00", null).defaultScheme()).toString());
        DynamicObject fa01 = Store.find("eafc_category_scheme", 210L);
        fa01.set("eafc_is_default", false);
        Store.save(fa01);
        assertEquals("[09:BT]", codes(new CategoryManagerHelper(null, null).defaultScheme()).toString());
        DynamicObject fa00 = Store.find("eafc_category_scheme", 200L);
        fa00.set("enable", "0");
        Store.save(fa00);
        assertEquals(4, codes(new CategoryManagerHelper(null, null).defaultScheme()).size());
    }
}
