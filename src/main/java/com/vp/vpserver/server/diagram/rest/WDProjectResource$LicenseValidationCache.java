/*
 * Keeps parsed license results, keyed by string, for a bounded time and number of entries.
 * getIfFresh throws out an entry on read once it is older than maxAgeMillis. The LinkedHashMap
 * eviction hook also drops the least recently used entry after each insert when the map grows past
 * 1000 entries or that entry has expired.
 */
package com.vp.vpserver.server.diagram.rest;

import java.util.LinkedHashMap;
import java.util.Map;

class WDProjectResource$LicenseValidationCache extends LinkedHashMap<String, WDProjectResource$CacheEntry> {
	private static final long	serialVersionUID	= 1L;
	private final long maxAgeMillis;

		WDProjectResource$LicenseValidationCache(long maxAgeMillis_, int capacity) {
			// The third argument, true, orders entries by access, so get moves an entry to the
			// tail and the eldest entry is the least recently used; capacity only sizes the
			// initial table.
			super(capacity, 0.75f, true);
			this.maxAgeMillis = maxAgeMillis_;
		}

		WDProjectResource$CacheEntry getIfFresh(String key, long nowMillis) {
			WDProjectResource$CacheEntry entry = super.get(key);
			if (entry == null) {
				return null;
			}
			// The comparison is strict, so an entry exactly maxAgeMillis old still counts as
			// fresh. Example: with maxAgeMillis 60000 and an age of 60001, the entry is removed
			// and null is returned.
			if (nowMillis - entry.cachedAt > maxAgeMillis) {
				super.remove(key);
				return null;
			}
			return entry;
		}

		@Override
		public WDProjectResource$CacheEntry put(String key, WDProjectResource$CacheEntry value) {
			return super.put(key, value);
		}

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, WDProjectResource$CacheEntry> eldest) {
			WDProjectResource$CacheEntry eldestEntry = eldest.getValue();
			// The 1000 cap is fixed here and does not depend on the capacity passed to the
			// constructor. The hook runs after each put and removes at most one entry per insert.
			return size() > 1000 ||
				System.currentTimeMillis() - eldestEntry.cachedAt > maxAgeMillis;
		}
	}
