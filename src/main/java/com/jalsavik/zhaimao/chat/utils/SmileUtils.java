package com.jalsavik.zhaimao.chat.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

/**
 * Chat text for display. No emoji images are bundled, so the text is returned as it is.
 */
public class SmileUtils {

	public static Spannable getSmiledText(Context context, String text) {
		return new SpannableString(text);
	}
}
