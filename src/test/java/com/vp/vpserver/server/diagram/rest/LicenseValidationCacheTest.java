/*
 * Checks WDProjectResource$LicenseValidationCache built with 1000 and 4: getIfFresh returns an
 * entry up to exactly 1000 after its cachedAt and removes it once it is older, and putting a new
 * entry drops a stale eldest one.
 */
package com.vp.vpserver.server.diagram.rest;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The cache of accepted licences behind the anonymous task token.
 */
class LicenseValidationCacheTest {

    @Test
    void anEntryIsGivenOnlyWhileFreshAndAStaleEldestIsDropped() {
        WDProjectResource$LicenseValidationCache cache = new WDProjectResource$LicenseValidationCache(1000, 4);
        WDProjectResource$CacheEntry entry = new WDProjectResource$ParsedLicense(42, 1).toCacheEntry();
        cache.put("a", entry);
        // At cachedAt + 1000 the entry is still returned; at + 1001 it is not, and that lookup
        // also removes the key.
        assertSame(entry, cache.getIfFresh("a", entry.cachedAt + 1000));
        assertNull(cache.getIfFresh("a", entry.cachedAt + 1001));
        assertFalse(cache.containsKey("a"));

        WDProjectResource$CacheEntry old = new WDProjectResource$ParsedLicense(1, 1).toCacheEntry();
        cache.put("old", old);
        // Moving cachedAt back 2000 makes the entry stale without waiting; the next put evicts it
        // although only one other key has been stored.
        old.cachedAt -= 2000;
        cache.put("new", new WDProjectResource$ParsedLicense(2, 1).toCacheEntry());
        assertFalse(cache.containsKey("old"));
        assertTrue(cache.containsKey("new"));
    }
}
