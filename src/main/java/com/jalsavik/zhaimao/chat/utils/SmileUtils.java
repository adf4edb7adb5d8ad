package com.jalsavik.zhaimao.chat.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat text for display. No emoji images are bundled, so plain text is returned as it is; a house
 * card (the marker followed by the card JSON) shows as "[房源]" and its title.
 */
public class SmileUtils {
	public static final String MARK = "!@!@zgspdyd!@!@";

	public static Spannable getSmiledText(Context context, String text) {
		if (text != null && text.startsWith(MARK)) {
			try {
				text = "[房源]" + new JSONObject(text.substring(MARK.length())).optString("title");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return new SpannableString(text);
	}
}
