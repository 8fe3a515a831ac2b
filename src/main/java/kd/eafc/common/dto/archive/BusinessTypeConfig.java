/*
 * Maps a third-level category code to the form that opens its base records: only code FP has its
 * own entry, and every other code falls back to eafc_base_bill.
 */
package kd.eafc.common.dto.archive;

import java.util.HashMap;
import java.util.Map;

/**
 * 三级门类配置：门类编码 -> 基表打开用的表单
 */
public class BusinessTypeConfig {

    /** 基表表单 */
    private static final String BASE_BILL_FORM = "eafc_base_bill";

    private final Map<String, BusinessObj> businessObjMap = new HashMap<>();

    public BusinessTypeConfig() {
        // 发票的基表为eafc_invoice，其余门类为eafc_base_bill
        businessObjMap.put("FP", new BusinessObj("eafc_invoice"));
    }

    /**
     * 按三级门类编码取配置，未单独配置的门类使用基表表单
     */
    public BusinessObj getBusinessObjByBusNum(String busNum) {
        // A null or unknown code misses the map and gets a new BusinessObj for the base bill form
        // on each call, so results should not be compared by reference.
        BusinessObj businessObj = businessObjMap.get(busNum);
        return businessObj != null ? businessObj : new BusinessObj(BASE_BILL_FORM);
    }

    /**
     * 门类配置
     */
    public static class BusinessObj {

        /** 布局表单标识 */
        private final String layoutFile;

        public BusinessObj(String layoutFile) {
            this.layoutFile = layoutFile;
        }

        public String getLayoutFile() {
            return layoutFile;
        }
    }
}
