// Stand-in for the Kingdee Cosmic platform: the cache factory; one in-memory map per region.
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheFactory {
    private static final CacheFactory COMMON = new CacheFactory();
    private static final Map<String, String> VALUES = new ConcurrentHashMap<>();

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    /** 清空所有缓存 */
    public static void clear() {
        VALUES.clear();
    }

    public DistributeSessionlessCache getDistributeSessionlessCache(String region) {
        return new DistributeSessionlessCache() {
            @Override
            public synchronized long incrBy(String key, int step) {
                long value = Long.parseLong(VALUES.getOrDefault(region + ":" + key, "0")) + step;
                VALUES.put(region + ":" + key, String.valueOf(value));
                return value;
            }

            // Expiry is ignored here, as is the timeout of the three-argument put, so a key stays
            // until it is removed or clear() runs; the platform's shared cache drops keys when
            // they expire.
            @Override
            public void expireAfter(String key, int seconds) {
            }

            @Override
            public String get(String key) {
                return VALUES.get(region + ":" + key);
            }

            @Override
            public void put(String key, String value) {
                if (value == null) {
                    remove(key);
                } else {
                    VALUES.put(region + ":" + key, value);
                }
            }

            @Override
            public void put(String key, String value, int seconds) {
                put(key, value);
            }

            @Override
            public void remove(String key) {
                VALUES.remove(region + ":" + key);
            }
        };
    }
}
