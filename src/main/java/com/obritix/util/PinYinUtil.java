/*
 * Builds lowercase pinyin initials for search codes. cn2FirstSpell looks up each character that
 * isChinese accepts with pinyin4j and keeps every other character unchanged.
 */
package com.obritix.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinYinUtil {

	public static boolean isChinese(char c) {
		// Covers U+4E00 to U+9FA5 of the CJK Unified Ideographs block, so digits, Latin letters
		// and punctuation fall outside it.
		return c >= '\u4e00' && c <= '\u9fa5';
	}

	/**
	 * 汉字转为拼音首字母，其他字符原样保留，如"宫保鸡丁2"得到"gbjd2"
	 */
	public static String cn2FirstSpell(String chinese) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuffer result = new StringBuffer();
		for (char c : chinese.toCharArray()) {
			String[] pinyins = null;
			if (isChinese(c)) {
				try {
					pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					throw new IllegalStateException(e);
				}
			}
			// Both branches are char, so append(char) adds the letter itself; a character with
			// several readings contributes the initial of its first reading only.
			result.append(pinyins == null ? c : pinyins[0].charAt(0));
		}
		return result.toString();
	}
}
