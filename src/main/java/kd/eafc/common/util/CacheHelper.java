/*
 * Static access to two separate caches. get, put and remove use the platform's distributed
 * sessionless cache in region eafc, which is shared across nodes. setLocalVal writes to an
 * in-process ConcurrentHashMap that is visible only within this JVM. Nothing in this class copies
 * values between the two.
 */
package kd.eafc.common.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;

/**
 * 缓存工具：分布式缓存(区域 eafc)及本节点的本地缓存
 */
public class CacheHelper {

    /**
     * Obtained once when the class loads and shared by all callers.
     */
    private static final DistributeSessionlessCache CACHE = CacheFactory.getCommonCacheFactory()
            .getDistributeSessionlessCache("eafc");

    /** 本地缓存 */
    private static final Map<String, Object> LOCAL_CACHE = new ConcurrentHashMap<>();

    private CacheHelper() {
    }

    /**
     * 读取分布式缓存，没有时返回null
     */
    public static String get(String key) {
        return CACHE.get(key);
    }

    /**
     * 写入分布式缓存
     *
     * @param seconds 过期秒数
     */
    public static void put(String key, String value, int seconds) {
        CACHE.put(key, value, seconds);
    }

    /**
     * 移除分布式缓存
     */
    public static void remove(String key) {
        CACHE.remove(key);
    }

    /**
     * 设置本地缓存，值为null时移除
     */
    public static void setLocalVal(String key, Object value) {
        // ConcurrentHashMap rejects null values, so a null value removes the key instead of being
        // put.
        if (value == null) {
            LOCAL_CACHE.remove(key);
        } else {
            LOCAL_CACHE.put(key, value);
        }
    }
}
