// Stand-in for the Kingdee Cosmic platform: a shared cache (kept in memory here).
package kd.bos.cache;

public interface DistributeSessionlessCache {
    long incrBy(String key, int step);

    void expireAfter(String key, int seconds);

    String get(String key);

    void put(String key, String value);

    void put(String key, String value, int seconds);

    void remove(String key);
}
