/*
 * Holds a template's id, type, URI and asset strings. readFromJson fills these from a JSONObject
 * and writeToJson writes them back, and toJsonObject and toString build on writeToJson. Checked
 * JSON exceptions leave unchecked through rethrow.
 */
package com.pelmevex.android.service.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdTemplate implements Serializable {

	public AdTemplate() {
		this.assets = new ArrayList<String>();
	}
	
	Long id;
    String templateType;
    String templateUri;
    List<String> assets;

    public Long getId() {
		return id;
	}

	public String getTemplateUri() {
		return templateUri;
	}

	public List<String> getAssets() {
		return assets;
	}

	/**
	 * The keys id, template_uri and assets are required, and a missing one throws; template_type
	 * is optional and becomes null when absent. A failure partway leaves the fields read before it
	 * already changed.
	 */
	public void readFromJson(JSONObject json) {
		try {
			id = json.getLong("id");
			templateType = json.has("template_type") ? json.getString("template_type"): null;
			templateUri = json.getString("template_uri");
			JSONArray assetsJson = json.getJSONArray("assets");
			// A fresh list replaces the old one, so assets from an earlier read are dropped rather
			// than merged.
			assets = new ArrayList<String>();

			for (int i = 0; i < assetsJson.length(); i++) {
				String asset = assetsJson.getString(i);
				assets.add(asset);
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	public void writeToJson(JSONObject json) {
		try {
			json.put("id", id);
			// Putting a null value removes the key, so a template read without template_type is
			// written without it too.
			json.put("template_type", templateType);
			json.put("template_uri", templateUri);
			json.put("assets", new JSONArray(assets));
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	public JSONObject toJsonObject() {
		JSONObject json = new JSONObject();
		writeToJson(json);
		return json;
	}
	
    @Override
    public String toString() {
    	// If serialization throws, the placeholder text is returned instead.
    	String str = "<invalid json>";
		try {
			str = toJsonObject().toString();
		}
		catch (Exception e) {}
		return str;
    }

	/**
	 * Rethrows any throwable without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast lets a checked throwable leave without a throws clause. The declared
		// RuntimeException is never actually returned; it only lets callers write throw
		// rethrow(e).
		throw (T) thrown;
	}
}
