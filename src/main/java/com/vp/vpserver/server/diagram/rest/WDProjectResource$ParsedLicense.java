/*
 * Immutable result of parsing a license, a value and a type, which can become a timestamped cache
 * entry.
 */
package com.vp.vpserver.server.diagram.rest;

class WDProjectResource$ParsedLicense {
		final long licenseValue;
		final Integer licenseType;

		WDProjectResource$ParsedLicense(long licenseValue_, Integer licenseType_) {
			this.licenseValue = licenseValue_;
			this.licenseType = licenseType_;
		}

		WDProjectResource$CacheEntry toCacheEntry() {
			WDProjectResource$CacheEntry entry = new WDProjectResource$CacheEntry();
			entry.licenseValue = licenseValue;
			entry.licenseType = licenseType;
			// The timestamp is taken when the entry is converted, not when the license was parsed,
			// so the cache's age check counts from conversion.
			entry.cachedAt = System.currentTimeMillis();
			return entry;
		}
	}
