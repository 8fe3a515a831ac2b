/*
 * Reads an entity's property names from platform metadata in two ways. One joins them into a
 * comma-separated select list for load and query calls. The other appends them to an operation's
 * prepared field keys so that the operation loads every property.
 */
package kd.eafc.common.util;

import java.util.Arrays;
import java.util.List;
import java.util.StringJoiner;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.PreparePropertysEventArgs;

/**
 * 档案通用工具
 */
public class EafcUtil {

    private EafcUtil() {
    }

    /**
     * 实体的全部字段，逗号分隔
     */
    public static String getAllFieldSql(String entity) {
        return getAllFieldSql(entity, new String[0]);
    }

    /**
     * 实体的全部字段，逗号分隔
     *
     * @param exclude 排除的字段
     */
    public static String getAllFieldSql(String entity, String[] exclude) {
        // A null exclude array is treated as excluding nothing.
        List<String> excludeList = exclude == null ? Arrays.<String>asList() : Arrays.asList(exclude);
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entity);
        StringJoiner joiner = new StringJoiner(",");
        // Names follow the property order of the metadata type.
        for (IDataEntityProperty property : type.getProperties()) {
            if (!excludeList.contains(property.getName())) {
                joiner.add(property.getName());
            }
        }
        return joiner.toString();
    }

    /**
     * 操作加载实体的全部字段
     */
    public static void addFields(PreparePropertysEventArgs e, MainEntityType entityType) {
        // A null entity type leaves the prepared keys unchanged.
        if (entityType == null) {
            return;
        }
        // Keys are added in place to the event's own list. The contains check stops a name that is
        // already requested from being added twice.
        List<String> fieldKeys = e.getFieldKeys();
        for (IDataEntityProperty property : entityType.getProperties()) {
            if (!fieldKeys.contains(property.getName())) {
                fieldKeys.add(property.getName());
            }
        }
    }
}
