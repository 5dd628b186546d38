// Stand-in for OkGo's CacheManager (not served): results kept in memory by request key.
package com.lzy.okgo.db;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheManager {
    private static final CacheManager INSTANCE = new CacheManager();

    private static final class Entry {
        final Object data;
        final long time = System.currentTimeMillis();

        Entry(Object data) {
            this.data = data;
        }
    }

    /**
     * Entries live only in this process's memory, unlike OkGo, whose CacheManager keeps the cache
     * in a SQLite database.
     */
    private final Map<String, Entry> cache = new ConcurrentHashMap<>();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    /** cacheTime below 0 never expires. */
    public Object get(String key, long cacheTime) {
        Entry entry = cache.get(key);
        if (entry == null) {
            return null;
        }
        if (cacheTime >= 0 && System.currentTimeMillis() - entry.time > cacheTime) {
            cache.remove(key);
            return null;
        }
        return entry.data;
    }

    public void put(String key, Object data) {
        if (data != null) {
            cache.put(key, new Entry(data));
        }
    }

    public void clear() {
        cache.clear();
    }
}
