/*
 * Serializable record of a parsed license value and type, stamped with its caching time.
 */
package com.vp.vpserver.server.diagram.rest;

import java.io.Serializable;

class WDProjectResource$CacheEntry implements Serializable {
		private static final long	serialVersionUID	= 1L;
		long licenseValue;
		Integer licenseType;
		long cachedAt;
	}
