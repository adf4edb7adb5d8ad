package com.jalsavik.zhaimao.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Gson parsing of the JSON arrays in the server's replies.
 */
public class JsonBeans {

	private static final Gson GSON = new Gson();

	/**
	 * Parses json as the type of the token (always a List type at the callers). Returns an empty
	 * ArrayList instead of null when json is null, blank, "null" or not parsable, and never throws.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getJsonList(String json, TypeToken<T> typeToken) {
		T result = null;
		if (json != null && json.trim().length() > 0) {
			try {
				result = GSON.fromJson(json, typeToken.getType());
			} catch (RuntimeException e) {
				DebugLog.e("JsonBeans: " + e.getMessage());
			}
		}
		if (result == null) {
			result = (T) new ArrayList<Object>();
		}
		return result;
	}
}
