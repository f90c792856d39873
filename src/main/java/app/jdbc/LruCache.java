/*
 * Provides a bounded cache that keeps at most capacity entries and evicts the least recently
 * accessed one. An access-ordered LruMap does the eviction. A synchronizedMap wrapper locks every
 * call, which matters because a get also reorders entries.
 */
package app.jdbc;

import java.util.Collections;
import java.util.Map;

public class LruCache<K, V> {
    private final Map<K, V> map;

    private final int capacity;

    public LruCache(int capacity) {
        this.capacity = capacity;
        // The 16 and 0.75f are LinkedHashMap's initial table size and load factor. The true
        // selects access order, so both get and put move an entry to the newest end.
        this.map = Collections.synchronizedMap(new LruMap<K, V>(this, 16, 0.75f, true, capacity));
    }

    public V get(K key) {
        return map.get(key);
    }

    public void put(K key, V value) {
        map.put(key, value);
    }

    public void remove(K key) {
        map.remove(key);
    }

    public void clear() {
        map.clear();
    }

    public int size() {
        return map.size();
    }

    public int getCapacity() {
        return capacity;
    }
}
