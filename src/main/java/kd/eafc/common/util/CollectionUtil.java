/*
 * Converts collections into a fastjson JSONArray or a list of Long ids, treating a null collection
 * as empty in both cases.
 */
package kd.eafc.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.alibaba.fastjson.JSONArray;

/**
 * 集合工具
 */
public class CollectionUtil {

    /**
     * 集合转JSONArray
     */
    public static JSONArray convertToJsonArray(Collection<?> collection) {
        JSONArray array = new JSONArray();
        if (collection != null) {
            // Elements are added as they are, without converting them to JSON objects.
            array.addAll(collection);
        }
        return array;
    }

    /**
     * 字符串id集合转Long列表，跳过空值
     */
    public static List<Long> convertToLongList(Collection<String> ids) {
        List<Long> list = new ArrayList<>();
        if (ids == null) {
            return list;
        }
        for (String id : ids) {
            if (id != null && !id.trim().isEmpty()) {
                // Each id is trimmed before parsing, so " 12 " gives 12. Non-numeric text throws
                // NumberFormatException.
                list.add(Long.valueOf(id.trim()));
            }
        }
        return list;
    }
}
