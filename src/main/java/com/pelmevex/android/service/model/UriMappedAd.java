/*
 * Extends AdSource, passing "mapped" to its constructor, with a string-to-string map. The map is
 * read from and written to the JSON key uri_mapping after the base class has handled its own keys.
 */
package com.pelmevex.android.service.model;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UriMappedAd extends AdSource {
	private HashMap<String, String> uriMapping = new HashMap<String, String>();

	public UriMappedAd() {
		super("mapped");
	}

	/**
	 * Returns the live map, so changes made by callers are kept and written by a later fillJson.
	 */
	public Map<String, String> getUriMapping() {
		if (uriMapping == null) {
			uriMapping = new HashMap<String, String>();
		}
		return uriMapping;
	}

	@Override
	public void readJson(JSONObject json) {
		try {
			super.readJson(json);
			if (json.has("uri_mapping")) {
				// A present uri_mapping replaces the whole map; when it is absent, the previous
				// entries stay.
				uriMapping = new HashMap<String,String>();
				JSONObject uriMappingJson = json.getJSONObject("uri_mapping");
				JSONArray keys = uriMappingJson.names();
				// names() returns null for an empty object, so the null check in the loop
				// condition yields an empty map instead of a failure.
				for (int i=0; keys != null && i<keys.length(); i++) {
					String key = keys.getString(i);
					String value = uriMappingJson.getString(key);
					uriMapping.put(key, value);
				}
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}		
	}

	@Override
	public void fillJson(JSONObject json) {
		try {
			super.fillJson(json);
			// An empty map writes no uri_mapping key, so a round trip turns an empty object into
			// an absent key.
			if (uriMapping != null && uriMapping.size() > 0) {
				JSONObject uriMappingJson = new JSONObject();
				for (Map.Entry<String, String> entry : uriMapping.entrySet()) {
					uriMappingJson.put(entry.getKey(), entry.getValue());
				}
				json.put("uri_mapping", uriMappingJson);
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * Rethrows any throwable without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
