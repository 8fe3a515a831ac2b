/*
 * Holds one scheme's category rows in two orders together with each category's management
 * standard, and is serialized as a whole for the page cache.
 */
package kd.eafc.common.category;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 分类方案：分类行及各分类的管理标准，由CategoryManagerHelper构造
 */
public class CategoryScheme implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 分类行(树形分录，含id、pid、eafc_category等) */
    private final DynamicObjectCollection dynamicObjectCollection;

    /** 排序后的分类行：父节点在子节点之前 */
    private final DynamicObjectCollection sortDynamicObjectCollection;

    /** 分类id -> 管理标准，无管理标准的分类不在其中 */
    private final Map<Long, ManagementStandard> managementStandardMap;

    public CategoryScheme(DynamicObjectCollection dynamicObjectCollection,
            DynamicObjectCollection sortDynamicObjectCollection,
            Map<Long, ManagementStandard> managementStandardMap) {
        this.dynamicObjectCollection = dynamicObjectCollection;
        this.sortDynamicObjectCollection = sortDynamicObjectCollection;
        // The map is copied, so later changes to the caller's map do not show here, and null
        // becomes an empty map so lookups never meet a null map.
        this.managementStandardMap = managementStandardMap == null ? new HashMap<>() : new HashMap<>(managementStandardMap);
    }

    /**
     * Returns the stored collection itself, not a copy, so changes made by callers alter this
     * scheme.
     */
    public DynamicObjectCollection getDynamicObjectCollection() {
        return dynamicObjectCollection;
    }

    public DynamicObjectCollection getSortDynamicObjectCollection() {
        return sortDynamicObjectCollection;
    }

    /**
     * 取分类的管理标准，无则返回null
     */
    public ManagementStandard getManagementStandard(Long categoryId) {
        // A category with no managed row, or a null id, yields null.
        return managementStandardMap.get(categoryId);
    }
}
