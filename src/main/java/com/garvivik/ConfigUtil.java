/*
 * Reads string values out of the server's JSON config. Nested objects come back as JSON text and
 * are read again with getField, and every lookup turns a missing config, a missing key or bad JSON
 * into null.
 */
package com.garvivik;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigUtil {
	/**
	 * Returns the value as a string (a nested object as its JSON text), or null when the config or
	 * the key is missing.
	 */
	public static String getValue(JSONObject config, String key) {
		if (config == null || key == null) {
			return null;
		}
		Object value = config.opt(key);
		return value == null ? null : value.toString();
	}

	/** Returns one field of a nested object's JSON text, or null. */
	public static String getField(String json, String field) {
		if (json == null) {
			return null;
		}
		try {
			return getValue(new JSONObject(json), field);
		} catch (JSONException e) {
			return null;
		}
	}
}
