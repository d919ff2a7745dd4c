package com.jg.zz.AdressBook.handle;

import com.jg.bmwyxx.model.UserInfo;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.Comparator;

/**
 * 按姓名拼音排序，首字母不是 A-Z 的（#）排在最后
 */
public class PinyinComparator implements Comparator<UserInfo> {

	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	@Override
	public int compare(UserInfo o1, UserInfo o2) {
		String letter1 = getSortLetter(o1.getTrueName());
		String letter2 = getSortLetter(o2.getTrueName());
		if (!letter1.equals(letter2)) {
			if (letter1.equals("#")) {
				return 1;
			}
			if (letter2.equals("#")) {
				return -1;
			}
			return letter1.compareTo(letter2);
		}
		return getPinyin(o1.getTrueName()).compareToIgnoreCase(getPinyin(o2.getTrueName()));
	}

	/**
	 * 全拼（小写），汉字以外的字符原样保留
	 */
	public static String getPinyin(String text) {
		StringBuilder sb = new StringBuilder();
		if (text != null) {
			for (char c : text.toCharArray()) {
				sb.append(toPinyin(c));
			}
		}
		return sb.toString();
	}

	/**
	 * 每个字的拼音首字母（小写）
	 */
	public static String getInitials(String text) {
		StringBuilder sb = new StringBuilder();
		if (text != null) {
			for (char c : text.toCharArray()) {
				String pinyin = toPinyin(c);
				if (pinyin.length() > 0) {
					sb.append(pinyin.charAt(0));
				}
			}
		}
		return sb.toString();
	}

	/**
	 * 分组字母：拼音首字母的大写，不是 A-Z 时为 #
	 */
	public static String getSortLetter(String name) {
		String pinyin = getPinyin(name).toUpperCase();
		if (pinyin.length() > 0 && pinyin.charAt(0) >= 'A' && pinyin.charAt(0) <= 'Z') {
			return pinyin.substring(0, 1);
		}
		return "#";
	}

	private static String toPinyin(char c) {
		try {
			String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			if (pinyins != null && pinyins.length > 0) {
				return pinyins[0];
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return String.valueOf(c);
	}
}
