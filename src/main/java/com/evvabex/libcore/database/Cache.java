package com.evvabex.libcore.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * In-memory cache keeping the most recently used entries, at most size of them. A miss asks the
 * callback for the value (which may itself put entries) and keeps a non-null answer.
 */
public class Cache<K, V> {

    public interface CallBack<K, V> {
        V onMiss(K key);

        HashMap<K, V> onMisses(K key);

        void afterHit(K key, V val);

        void onRemove(K key, V val);
    }

    private final CallBack<K, V> callBack;
    private final LinkedHashMap<K, V> map;
    /** While the callback answers a miss, what it puts is all kept (a full load may exceed size). */
    private boolean filling;

    public Cache(CallBack<K, V> callBack, final int size) {
        this.callBack = callBack;
        this.map = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                if (!filling && size() > size) {
                    Cache.this.callBack.onRemove(eldest.getKey(), eldest.getValue());
                    return true;
                }
                return false;
            }
        };
    }

    public synchronized int getSize() {
        return map.size();
    }

    public synchronized void put(K key, V val) {
        map.put(key, val);
    }

    /**
     * The cached value, without asking the callback on a miss.
     */
    public synchronized V getRaw(K key) {
        return map.get(key);
    }

    public V get(K key) {
        V val;
        synchronized (this) {
            val = map.get(key);
        }
        if (val != null) {
            callBack.afterHit(key, val);
            return val;
        }
        synchronized (this) {
            filling = true;
        }
        try {
            val = callBack.onMiss(key);
        } finally {
            synchronized (this) {
                filling = false;
            }
        }
        if (val != null) {
            put(key, val);
        }
        return val;
    }

    public synchronized void remove(K key) {
        V val = map.remove(key);
        if (val != null) {
            callBack.onRemove(key, val);
        }
    }

    public synchronized void removeAll() {
        for (Map.Entry<K, V> e : new ArrayList<>(map.entrySet())) {
            callBack.onRemove(e.getKey(), e.getValue());
        }
        map.clear();
    }
}
