/*
 * Carries a session id and an application id alongside a DeviceInfo built from the Android
 * Context. fillJson writes these, with fixed version strings, into a JSONObject. toJsonObject
 * wraps fillJson and logs the result through Logger, and toString returns that JSON text.
 */
package com.pelmevex.android.service.model;

import android.content.Context;

import com.pelmevex.android.service.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionInfo {
	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	String session;
	String applicationId;
	
	public SessionInfo(Context context) {
		deviceInfo = new DeviceInfo(context);
	}
	
	final DeviceInfo deviceInfo;

	/**
	 * Gets the revision of the SDK.
	 */
	public String getSdkRevision() {
		return "021";
	}

	/**
	 * Gets the version of the SDK.
	 */
	public String getVersion() {
		return "1.8.0";
	}

	@Override
	public String toString() {
		String str = "";
		// A JSONException from fillJson yields the empty string, and any other exception
		// propagates. The try body declares no checked exceptions, so e can be rethrown without a
		// throws clause.
		try {
			return toJsonObject().toString();
		} catch (Exception e) {
			// fillJson rethrows JSONException without declaring it
			if (!(e instanceof JSONException)) {
				throw e;
			}
		}
		return str;
	}

	public void fillJson(JSONObject json) {
		try {
			// putOpt skips null values, so an unset session or application id is left out of the
			// output.
			json.putOpt("session", getSession());
			json.putOpt("version", getVersion());
			json.putOpt("sdk", getVersion() + "." + getSdkRevision());
			json.putOpt("application_id", getApplicationId());
			json.putOpt("device_info", deviceInfo.toJson());
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	public JSONObject toJsonObject() {
		JSONObject json = new JSONObject();
		fillJson(json);
		// Logs on every call, including each call to toString.
		Logger.log("" + json);
		return json;
	}

	/**
	 * Rethrows any throwable without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
