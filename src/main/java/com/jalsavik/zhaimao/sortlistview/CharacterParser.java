package com.jalsavik.zhaimao.sortlistview;

import java.util.HashMap;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转换成拼音 (pinyin4j). Each Chinese character becomes its first listed reading, without
 * tone, lower case, except the few below whose first reading is not the one city names use
 * (重庆, 长沙, 长春, 厦门); other characters are kept as they are.
 */
public class CharacterParser {

	private static final Map<Character, String> PLACE_READINGS = new HashMap<Character, String>();

	static {
		PLACE_READINGS.put('重', "chong");
		PLACE_READINGS.put('长', "chang");
		PLACE_READINGS.put('厦', "xia");
	}

	private static CharacterParser instance = new CharacterParser();

	private HanyuPinyinOutputFormat format;

	private CharacterParser() {
		format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	public static CharacterParser getInstance() {
		return instance;
	}

	/**
	 * Returns the pinyin of chs, e.g. "上海" gives "shanghai". Never empty: a null or empty
	 * input gives "#", which the picker files under "#".
	 */
	public String getSelling(String chs) {
		if (chs == null || chs.length() == 0) {
			return "#";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			String place = PLACE_READINGS.get(c);
			if (place != null) {
				sb.append(place);
				continue;
			}
			String[] readings = null;
			try {
				readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (readings != null && readings.length > 0) {
				sb.append(readings[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
