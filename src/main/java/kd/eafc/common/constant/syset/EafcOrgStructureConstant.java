package kd.eafc.common.constant.syset;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;

/**
 * 档案组织结构(eafc_org_structure)常量
 */
public class EafcOrgStructureConstant {

    /** 实体类型 */
    public static final DynamicObjectType DT = EntityMetadataCache.getDataEntityType("eafc_org_structure");
}
