/*
 * Loads platform data objects and indexes them in insertion-ordered maps, keyed either by primary
 * key or by a chosen field. Two duplicate policies are offered. It also resolves an argument that
 * may be a data object or an id, and flattens a multi-select basedata collection. Both loadToMap
 * variants go through load, which uses keyOf to normalise the key values.
 */
package kd.eafc.common.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 查询工具
 */
public class QueryUtil {

    private QueryUtil() {
    }

    /**
     * 传入数据对象时原样返回，传入id时按id加载
     *
     * @param entity   实体标识
     * @param idOrObj  id或数据对象
     * @return 数据对象，找不到时返回null
     */
    public static DynamicObject getDynamicObjectOrId(String entity, Object idOrObj) {
        if (idOrObj == null) {
            return null;
        }
        // A passed object is returned as it is, not reloaded, so it has only the fields it already
        // holds.
        if (idOrObj instanceof DynamicObject) {
            return (DynamicObject) idOrObj;
        }
        // Text that is blank, such as " ", returns null without a query. Any other value, such as
        // 100L or "100", goes to loadSingle unchanged.
        if (StringUtil.isBlank(idOrObj.toString())) {
            return null;
        }
        return BusinessDataServiceHelper.loadSingle(idOrObj, entity);
    }

    /**
     * 加载数据，按id组成Map
     */
    public static Map<Object, DynamicObject> loadToMap(QFilter[] filters, String entity, String fields) {
        return loadToMap(filters, entity, fields, null);
    }

    /**
     * 加载数据，按keyField的值组成Map(基础资料字段取其id)，keyField为空时按id；键重复时后者覆盖前者
     */
    public static Map<Object, DynamicObject> loadToMap(QFilter[] filters, String entity, String fields, String keyField) {
        return load(filters, entity, fields, keyField, false);
    }

    /**
     * 同loadToMap，键重复时保留第一条，忽略其余
     */
    public static Map<Object, DynamicObject> loadToMapIgnore(QFilter[] filters, String entity, String fields,
            String keyField) {
        return load(filters, entity, fields, keyField, true);
    }

    /**
     * 多选基础资料的值转为所引用的数据对象列表
     */
    public static List<DynamicObject> mulDynamicCollectionConvertDynamicObjectArr(DynamicObjectCollection collection) {
        List<DynamicObject> list = new ArrayList<>();
        if (collection == null) {
            return list;
        }
        for (DynamicObject row : collection) {
            // Each row of the collection holds the referenced object in fbasedataid; rows where it
            // is null are skipped.
            DynamicObject ref = row.getDynamicObject("fbasedataid");
            if (ref != null) {
                list.add(ref);
            }
        }
        return list;
    }

    private static Map<Object, DynamicObject> load(QFilter[] filters, String entity, String fields, String keyField,
            boolean ignoreDuplicate) {
        // No order is passed, so the map keeps whatever order load returns the rows in.
        DynamicObject[] rows = BusinessDataServiceHelper.load(entity, fields, filters);
        Map<Object, DynamicObject> map = new LinkedHashMap<>();
        for (DynamicObject row : rows) {
            // A blank keyField means the primary key is the map key.
            Object key = StringUtil.isBlank(keyField) ? row.getPkValue() : keyOf(row, keyField);
            // Rows whose key is null are left out of the map, for example rows whose basedata key
            // field is empty.
            if (key == null) {
                continue;
            }
            if (ignoreDuplicate) {
                // putIfAbsent keeps the first row for a key. For example, with two rows coded A,
                // loadToMapIgnore holds the first and loadToMap holds the second.
                map.putIfAbsent(key, row);
            } else {
                map.put(key, row);
            }
        }
        return map;
    }

    /** 取键值：基础资料取id，整数统一为Long */
    private static Object keyOf(DynamicObject row, String keyField) {
        Object value = row.get(keyField);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        // Integer 5 and Long 5L are not equal as map keys, so small integer types become Long. A
        // field holding 5 is then found with get(5L). Long and other types are unchanged.
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            value = ((Number) value).longValue();
        }
        return value;
    }
}
