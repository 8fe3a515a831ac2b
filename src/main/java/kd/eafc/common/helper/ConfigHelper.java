/*
 * Reads one system parameter value by key directly from the table on every call, with no cache,
 * which is why removeCache does nothing.
 */
package kd.eafc.common.helper;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 系统参数(eafc_global_params)读取：参数标识eafc_configkey -> 参数值eafc_configvalue
 * <p>参数值每次从表中读取：有的设置页保存参数后不清缓存，读缓存会取到旧值</p>
 */
public class ConfigHelper {

    private static final String ENTITY = "eafc_global_params";

    private ConfigHelper() {
    }

    /**
     * 读取参数值，没有该参数时返回null
     */
    public static String getValue(String key) {
        if (key == null) {
            return null;
        }
        // queryOne returns a single matching row for the key; when none matches, the null row
        // leads to a null result.
        DynamicObject row = QueryServiceHelper.queryOne(ENTITY, "eafc_configkey,eafc_configvalue",
                new QFilter("eafc_configkey", "=", key).toArray());
        return row == null ? null : row.getString("eafc_configvalue");
    }

    /**
     * 参数保存后调用：参数值不缓存(见类说明)，没有要清除的缓存
     */
    public static void removeCache(Collection<String> keys) {
    }
}
