/*
 * Extends AdSource, passing "vast" to its constructor, with the values for an ad call: a URI,
 * request arguments, headers, per-device extra parameters and an InputStream set only through its
 * setter. readJson fills these from JSON, keeping only the parameter groups whose device matches
 * PelmeVexService.getDeviceType(). fillJson writes back the URI, arguments and headers, but not
 * the extra parameters or the stream.
 */
package com.pelmevex.android.service.model;

import com.pelmevex.android.service.PelmeVexService;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VastAd extends AdSource {

	private String adCallUri;
	private Map<String, String> requestArgs;
	private Map<String, String> requestHeaders;
	private Map<String, AdParams> additionalParams;
	private InputStream inputStream = null;

	public VastAd() {
		super("vast");
	}

	public void setAdCallUri(String adCallUri) {
		this.adCallUri = adCallUri;
	}

	public String getAdCallUri() {
		return adCallUri;
	}

	public Map<String, String> getRequestArgs() {
		return requestArgs;
	}

	public Map<String, String> getRequestHeaders() {
		return requestHeaders;
	}

	public Map<String, AdParams> getAdditionalParams() {
		return additionalParams;
	}
	
	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	@Override
	public void readJson(JSONObject json) {
		try {
			// Base keys are read first, then the keys this class adds.
			super.readJson(json);

			if (json.has("ad_call_uri")) {
				adCallUri = json.getString("ad_call_uri");
			}

			// A present object replaces the whole map; when it is absent, the earlier map stays.
			if (json.has("ad_call_request_args")) {
				requestArgs = new HashMap<String, String>();
				JSONObject requestArgsJson = json
						.getJSONObject("ad_call_request_args");
				JSONArray keys = requestArgsJson.names();
				if (keys != null) {
					for (int i = 0; i < keys.length(); i++) {
						String key = keys.getString(i);
						String value = requestArgsJson.getString(key);
						requestArgs.put(key, value);
					}
				}
			}

			if (json.has("ad_call_headers")) {
				requestHeaders = new HashMap<String, String>();
				JSONObject requestHeadersJson = json
						.getJSONObject("ad_call_headers");
				JSONArray keys = requestHeadersJson.names();
				if (keys != null) {
					for (int i = 0; i < keys.length(); i++) {
						String key = keys.getString(i);
						String value = requestHeadersJson.getString(key);
						requestHeaders.put(key, value);
					}
				}
			}

			// The device type is read once, before the loop. Each group's device string is
			// compared to it with equals, so the case must match exactly.
			final String deviceType = PelmeVexService
					.getDeviceType();
			if (json.has("additional_ad_call_params")) {
				// The map is replaced whenever the key is present, so it stays empty when no group
				// matches the device.
				additionalParams = new HashMap<String, AdParams>();
				JSONArray additionalAdParamsJson = json
						.getJSONArray("additional_ad_call_params");

				// With device type "phone" and groups [{device=phone, a=1}, {device=tablet, b=2}],
				// the result maps "phone" to an AdParams holding a=1. A later group for the same
				// device replaces the earlier one.
				for (int i = 0; i < additionalAdParamsJson.length(); i++) {
					JSONObject requestArgsByDevice = additionalAdParamsJson
							.getJSONObject(i);
					// Groups without a device key are skipped.
					if (requestArgsByDevice.has("device")) {
						final AdParams adParams = new AdParams();
						String deviceTypeKey = requestArgsByDevice
								.getString("device");
						if (deviceTypeKey.equals(deviceType)) {
							final JSONArray keys = requestArgsByDevice.names();
							if (keys != null) {
								for (int j = 0; j < keys.length(); j++) {
									String key = keys.getString(j);
									String value = requestArgsByDevice
											.getString(key);
									// The device key only selects the group and is not copied into
									// the parameters.
									if (!key.equals("device")) {
										adParams.put(key, value);
									}
								}
							}
							additionalParams.put(deviceTypeKey, adParams);
						}
					}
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

			// A null URI and empty or null maps are omitted, so they stay absent after a round
			// trip.
			if (adCallUri != null) {
				json.put("ad_call_uri", adCallUri);
			}

			if (requestArgs != null && requestArgs.size() > 0) {
				JSONObject requestJson = new JSONObject();
				for (Map.Entry<String, String> entry : requestArgs.entrySet()) {
					requestJson.put(entry.getKey(), entry.getValue());
				}
				json.put("ad_call_request_args", requestJson);
			}

			if (requestHeaders != null && requestHeaders.size() > 0) {
				JSONObject headersJson = new JSONObject();
				for (Map.Entry<String, String> entry : requestHeaders
						.entrySet()) {
					headersJson.put(entry.getKey(), entry.getValue());
				}
				json.put("ad_call_headers", headersJson);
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
