/*
 * Saves the passed base-bill objects in one SaveServiceHelper call, doing nothing for a null or
 * empty array.
 */
package kd.eafc.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 案卷工具
 */
public class VolumeUtil {

    private VolumeUtil() {
    }

    /**
     * 同步基表数据：保存基表(eafc_base_bill)的最新状态
     *
     * @param baseBills 基表数据
     */
    public static void syncBaseBillData(DynamicObject[] baseBills) {
        if (baseBills == null || baseBills.length == 0) {
            return;
        }
        SaveServiceHelper.save(baseBills);
    }
}
