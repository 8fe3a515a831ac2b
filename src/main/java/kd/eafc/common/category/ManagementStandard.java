/*
 * Serializable value holding the aggregation level read from a managed category row; it lives in
 * CategoryScheme's map and is cached along with it.
 */
package kd.eafc.common.category;

import java.io.Serializable;

/**
 * 分类方案中某个分类的管理标准
 */
public class ManagementStandard implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 聚合层级(eafc_aggregation_level) */
    private final String aggregLevel;

    public ManagementStandard(String aggregLevel) {
        this.aggregLevel = aggregLevel;
    }

    public String getAggregLevel() {
        return aggregLevel;
    }
}
