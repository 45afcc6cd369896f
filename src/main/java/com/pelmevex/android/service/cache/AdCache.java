/*
 * Declares the cache operations: storing a request or a file, adding and removing entries by
 * filename, looking up assets by name as a map, clearing, flushing and returning a Manifest.
 */
package com.pelmevex.android.service.cache;

import com.pelmevex.android.service.model.Asset;
import com.pelmevex.android.service.model.Manifest;

import java.io.File;
import java.util.Map;

public interface AdCache {
	void storeAd(AdRequest adRequest);

	void storeFile(File file);

	void putEntry(String filename);
	
	void removeEntry(String filename);

	Map<String, Asset> getEntries(String name);

	void clearAll();

	void flush();

	Manifest getIndex();
}
