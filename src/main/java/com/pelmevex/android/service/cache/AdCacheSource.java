/*
 * Declares accessors for an AdStore, an AdCache and an AdRequest.
 */
package com.pelmevex.android.service.cache;

public interface AdCacheSource {
	AdStore getContentCache();
	AdCache getFileCache();
	AdRequest getAdRequest();
}
