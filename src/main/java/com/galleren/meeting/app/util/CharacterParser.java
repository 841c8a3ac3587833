/*
 * Turns a name into lowercase pinyin without tones, using pinyin4j, so that contacts can be sorted
 * and grouped by letter. One shared instance holds the output format, which is set once in the
 * constructor. getSelling converts the name one character at a time.
 */
package com.galleren.meeting.app.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Chinese to pinyin: "张三" gives "zhangsan"; other characters are kept as they are.
 */
public class CharacterParser {

	private static CharacterParser instance;

	/**
	 * The format gives lowercase pinyin with no tone marks, so "李" gives "li" rather than "lǐ" or
	 * "li3".
	 */
	private HanyuPinyinOutputFormat format;

	private CharacterParser() {
		format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	public static synchronized CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	/**
	 * An empty or missing name gives "#", so the first letter can always be taken.
	 */
	public String getSelling(String chs) {
		if (chs == null || chs.trim().length() == 0) {
			return "#";
		}
		StringBuilder buffer = new StringBuilder();
		// The name is trimmed first, so "  王 " gives "wang".
		for (char c : chs.trim().toCharArray()) {
			String[] pinyin = null;
			try {
				// A character with several readings yields several entries, and only the first is
				// used.
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
			}
			// Non-Chinese characters, and any format error, leave pinyin null, so the character is
			// copied unchanged: "A张" gives "Azhang".
			if (pinyin != null && pinyin.length > 0) {
				buffer.append(pinyin[0]);
			} else {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
}
