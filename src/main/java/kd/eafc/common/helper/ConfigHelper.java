package kd.eafc.common.helper;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.eafc.common.util.CacheHelper;

/**
 * 系统参数(eafc_global_params)读取：参数标识eafc_configkey -> 参数值eafc_configvalue
 * <p>参数值每次从表中读取：有的设置页保存参数后不清缓存，读缓存会取到旧值</p>
 */
public class ConfigHelper {

    private static final String ENTITY = "eafc_global_params";

    /** 参数值缓存键前缀 */
    private static final String CACHE_PREFIX = "eafc_global_params:";

    private ConfigHelper() {
    }

    /**
     * 读取参数值，没有该参数时返回null
     */
    public static String getValue(String key) {
        if (key == null) {
            return null;
        }
        DynamicObject row = QueryServiceHelper.queryOne(ENTITY, "eafc_configkey,eafc_configvalue",
                new QFilter("eafc_configkey", "=", key).toArray());
        return row == null ? null : row.getString("eafc_configvalue");
    }

    /**
     * 清除共享缓存中这些参数的值，参数保存后调用
     */
    public static void removeCache(Collection<String> keys) {
        if (keys == null) {
            return;
        }
        for (String key : keys) {
            CacheHelper.remove(CACHE_PREFIX + key);
        }
    }
}
