/*
 * Holds a mediation ad call read from JSON: a call URI, a call method, request arguments, headers
 * and the raw input text. Argument values that equal keys of ConfigStore's macros map are swapped
 * for the configured values. toResolvedJson does this into a new JSONObject and resolveRequestArgs
 * does it in place. buildQueryUrl joins the arguments onto the URI.
 */
package com.pelmevex.android.service.model;

import com.pelmevex.android.config.ConfigStore;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MediationAd extends AdSource implements Serializable{

	public static String MEDIATION_TYPE = "mediation";
	private String adCallUri = null;
	private String callMethod;
	private String rawJson;
	private boolean hasAdCallUri;
	private Map<String, String> requestArgs;
	private Map<String, String> requestHeaders;
	
	public String getAdCallUri() {
		return adCallUri;
	}

	public String getCallMethod() {
		return callMethod;
	}

	public String getRawJson() {
		return rawJson;
	}

	/**
	 * Every key is optional. Fields for absent keys keep their prior values, while a present args
	 * or headers object replaces its whole map.
	 */
	public void readJson(JSONObject json) {
		try {
			rawJson = json.toString();
			if (json.has("ad_call_uri")) {
				adCallUri = json.getString("ad_call_uri");
			}
			if (json.has("call_method")) {
				callMethod = json.getString("call_method");
			}

			if (json.has("ad_call_request_args")) {
				requestArgs = new HashMap<String,String>();
				JSONObject requestArgsJson = json.getJSONObject("ad_call_request_args");
				JSONArray keys = requestArgsJson.names();
				if(keys != null) {
					for (int i=0; i<keys.length(); i++) {
						String key = keys.getString(i);
						// getString turns non-string values such as numbers into their text form.
						String value = requestArgsJson.getString(key);
						requestArgs.put(key, value);
					}
				}
			}
			if (json.has("ad_call_headers")) {
				requestHeaders = new HashMap<String,String>();
				JSONObject requestHeadersJson = json.getJSONObject("ad_call_headers");
				JSONArray keys = requestHeadersJson.names();
				if(keys != null) {
					for (int i=0; i<keys.length(); i++) {
						String key = keys.getString(i);
						String value = requestHeadersJson.getString(key);
						requestHeaders.put(key, value);
					}
				}
			}
			if(adCallUri != null) {
				hasAdCallUri = true;
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	

	/**
	 * Returns an empty object when there are no arguments. For example, args {zone="%Z%",
	 * size="300"} with the macro %Z% mapped to 7 give {zone="7", size="300", adUri=the call URI}.
	 */
	public JSONObject toResolvedJson() {
		try {
			JSONObject requestJson = new JSONObject();
			if (requestArgs != null && requestArgs.size() > 0) {
				Map<String, String> configMap = ConfigStore.getInstance().macros;
				for (Map.Entry<String, String> entry : requestArgs.entrySet()) {
					if (configMap
							.containsKey(entry.getValue())) {
						requestJson.put(entry.getKey(),
								configMap.get(entry.getValue()));
					} else {
						// A location argument whose value is not a macro key becomes the %LAT% and
						// %LONG% macro values joined by a comma, with the text null for a missing
						// one.
						if (entry.getKey().equals("location")) {
							requestJson.put(entry.getKey(), configMap.get("%LAT%")+ "," + configMap.get("%LONG%"));
						} else {
							requestJson.put(entry.getKey(), entry.getValue());
						}

					}
				}

				// adUri is only added when arguments exist.
				requestJson.put("adUri", adCallUri);
			} 
			return requestJson;
		} catch (Throwable e) {
			throw rethrow(e);
		}

	}
	/*
	 *  Replaces request arg values that are config keys with the configured values
	 */
	public void resolveRequestArgs() {
		// Overwriting the value of a key already in the map does not change its structure, so the
		// entry iteration is not disturbed. Unlike toResolvedJson, the location argument gets no
		// special handling here.
		if (requestArgs != null && requestArgs.size() > 0) {
			Map<String, String> configMap = ConfigStore.getInstance().macros;
			for (Map.Entry<String, String> entry : requestArgs.entrySet()) {
				if (configMap
						.containsKey(entry.getValue())) {
					requestArgs.put(entry.getKey(),
							configMap.get(entry.getValue()));
				} 
			}
		}
	}
	
	/**
	 * Appends key=value pairs, unencoded, right after adCallUri, with & between them; requestArgs
	 * must be non-null. The counter spots the last entry so that no trailing & is added. For
	 * example, URI "u?" with args {a=1, b=2} gives "u?a=1&b=2", with pairs in HashMap iteration
	 * order.
	 */
	public String buildQueryUrl () {
		StringBuilder requestBuilder = new StringBuilder();
		requestBuilder.append(adCallUri);
		int i = 0;
		for(Iterator<Map.Entry<String, String>> it = requestArgs.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, String> entry = it.next();
			if(i != (requestArgs.size() - 1)) {
				requestBuilder.append(entry.getKey() + "=" + entry.getValue() + "&");
			} else {
				requestBuilder.append(entry.getKey() + "=" + entry.getValue());
			}
			i++;
		}
		return requestBuilder.toString();
	}

	/**
	 * Rethrows any throwable without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
