/*
 * Provides a LinkedHashMap that drops its eldest entry whenever an insert pushes the size past
 * maxEntries. Example: with maxEntries 2 and access order, put a, put b, get a, put c evicts b.
 */
package app.jdbc;

import java.util.LinkedHashMap;
import java.util.Map;

class LruMap<K, V> extends LinkedHashMap<K, V> {
    final int maxEntries;

    final LruCache<K, V> cache;

    LruMap(LruCache<K, V> owner, int initialCapacity, float loadFactor, boolean accessOrder, int maxEntries) {
        super(initialCapacity, loadFactor, accessOrder);

        this.cache = owner;
        this.maxEntries = maxEntries;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > this.maxEntries;
    }
}
