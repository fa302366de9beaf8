/*
 * Static string helpers for an Android app: regex checks for numbers, phone codes, email,
 * postcodes, Chinese text and IPv4 strings, a digit-string date check, separator splitting,
 * byte-width counting, and an input filter that rejects emoji. Nearly every validator first calls
 * strIsNullOrEmpty, so null, blank text and the literal text "null" all make it return false. The
 * space-split helpers feed arrayToMap, which dicToStr uses to look up a code in a string-array
 * resource of "code label" entries. EMOJI_FILTER relies on containsEmoji and its per-character
 * range check.
 */
package com.braroria.jcz.activity.personcheck.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class StringUtils {
	public static final String space = " ";
	/**
	 * Always prints at least one integer digit and exactly two decimals, so 0.5 becomes "0.50" and
	 * 3 becomes "3.00".
	 */
	public static final DecimalFormat dfTwo = new DecimalFormat("#0.00");
	/**
	 * As an InputFilter, returning "" discards the whole inserted text and returning null keeps it
	 * unchanged. One surrogate char, or any character that containsEmoji rejects anywhere in
	 * source, drops the entire insertion, not just the bad character.
	 */
	public static InputFilter EMOJI_FILTER = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			for (int index = start; index < end; index++) {
				int type = Character.getType(source.charAt(index));
				if (type == Character.SURROGATE||containsEmoji(source.toString())) {
					return "";
				}
			}
			return null;
		}
	};
	/**
	 *  判断字符串是否数字
	 * 
	 * @param Expression
	 *            字符
	 * @param floatFlag
	 *            是否算小数点（true：算；false：不算）
	 * @return true：是；false：否
	 */
	public static boolean isNumber(String Expression, boolean floatFlag) {
		boolean flag = false;
		if (strIsNullOrEmpty(Expression)) {

		} else {
			String RegEx = "^[\\d]{1,}$"; // 正则表达式属性
			// Without floatFlag only a plain digit run matches. With it, one dot between two digit
			// runs is also allowed, so "12.5" passes but ".5", "5." and "-1" do not.
			if (floatFlag) {
				RegEx = "^[\\d]{1,}\\.[\\d]{1,}$|^[\\d]{1,}$"; // 正则表达式属性
			}
			flag = Expression.matches(RegEx); // 判断字符串是否匹配
		}
		return flag;
	}

	/**
	 * 判断传入来的参数是否是电话号码或者城市区号
	 * 
	 * @param Expression
	 * @return
	 */
	public static boolean isPhonecode(String Expression) {
		boolean flag = false;
		if (strIsNullOrEmpty(Expression)) {

		} else {
			// Accepts either 6 to 12 bare digits, or 7 to 8 digits with an optional 3–4 digit
			// prefix plus hyphen and an optional hyphen plus 3–4 digit suffix. For example
			// "123-1234567-123" passes and "12345" fails.
			String RegEx = "^([\\d]{6,12})$|^(\\d{3,4}-)?(\\d{7,8})(-(\\d{3,4}))?$"; // 正则表达式属性
			flag = Expression.matches(RegEx); // 判断字符串是否匹配
		}
		return flag;
	}

	/**
	 * 判断字符串是否Email
	 * 
	 * @param Expression
	 *            字符
	 * @return true：是；false：否
	 */
	public static boolean isEmail(String Expression) {
		boolean flag = false;
		if (strIsNullOrEmpty(Expression)) {

		} else if (isContainWidechar(Expression)) {
			flag = false;
		} else {
			// Reached only when every char lies within 0x00–0xFF. The pattern needs a local part
			// and a domain with at least one dot, both built from word characters and hyphens.
			String RegEx = "^[\\w-]+(\\.[\\w-]+)*@[\\w-]+(\\.[\\w-]+)+$"; // 正则表达式属性
			flag = Expression.matches(RegEx); // 判断字符串是否匹配
		}
		return flag;
	}

	/**
	 * 判断字符串是否Postcode
	 * 
	 * @param Expression
	 *            字符
	 * @return true：是；false：否
	 */
	public static boolean isPostcode(String Expression) {
		boolean flag = false;
		if (strIsNullOrEmpty(Expression)) {

		} else {
			String RegEx = "^\\d{6}$"; // 正则表达式属性
			flag = Expression.matches(RegEx); // 判断字符串是否匹配
		}
		return flag;
	}

	/**
	 * 判断字符串是否全部中文字
	 * 
	 * @param Expression
	 *            字符
	 * @return true：是；false：否
	 */
	public static boolean isChinese(String Expression) {
		boolean flag = false;
		if (strIsNullOrEmpty(Expression)) {

		} else {
			// Only the range U+4E00–U+9FA5 counts, so any Latin letter, digit or Chinese
			// punctuation fails the whole string.
			String RegEx = "^[\u4E00-\u9FA5]+$"; // 正则表达式属性
			flag = Expression.matches(RegEx); // 判断字符串是否匹配
		}
		return flag;
	}

	/**
	 * 判断字符串是否包含中文字
	 * 
	 * @param Expression
	 *            字符
	 * @return true：包含；false：否
	 */
	public static boolean isContainChinese(String Expression) {
		boolean flag = false;
		if (strIsNullOrEmpty(Expression)) {

		} else {
			// The leading and trailing .* let matches() succeed when one such character appears
			// anywhere.
			String RegEx = ".*[\u4E00-\u9FA5]+.*"; // 正则表达式属性
			flag = Expression.matches(RegEx); // 判断字符串是否匹配
		}
		return flag;
	}

	/**
	 * 判断字符串是否全是双字节
	 * 
	 * @param Expression
	 *            字符
	 * @return true：是；false：否
	 */
	public static boolean isWidechar(String Expression) {
		boolean flag = false;
		if (strIsNullOrEmpty(Expression)) {

		} else {
			// Here "double-byte" means any char outside 0x00–0xFF. The same definition drives
			// isContainWidechar, isEmail and length.
			String RegEx = "^[^\\x00-\\xff]+$"; // 正则表达式属性
			flag = Expression.matches(RegEx); // 判断字符串是否匹配
		}
		return flag;
	}

	/**
	 * 判断字符串是否是输入字
	 * 
	 * @param Expression
	 *            字符
	 * @return true：是；false：否
	 */
	public static boolean isInputStr(String Expression) {
		boolean flag = false;
		if (strIsNullOrEmpty(Expression)) {

		} else {
			// Allows only CJK characters plus ASCII letters, digits and underscore, so a space or
			// punctuation mark fails the string.
			String RegEx = "[\u4E00-\u9FA5\\w]+"; // 正则表达式属性
			flag = Expression.matches(RegEx); // 判断字符串是否匹配
		}
		return flag;
	}

	/**
	 * 判断字符串中是否包含双字节
	 * 
	 * @param Expression
	 *            字符
	 * @return true：是；false：否
	 */
	public static boolean isContainWidechar(String Expression) {
		boolean flag = false;
		if (strIsNullOrEmpty(Expression)) {

		} else {
			String RegEx = "^.*[^\\x00-\\xff]+.*$"; // 正则表达式属性
			flag = Expression.matches(RegEx); // 判断字符串是否匹配
		}
		return flag;
	}

	public static boolean isIP(String Expression) {
		boolean flag = false;
		if (strIsNullOrEmpty(Expression)) {

		} else {
			// Each of the four dotted parts is either one or two digits (the lookahead forbids a
			// third) or a three-digit value from 100 to 255. So "255" and "07" pass as parts,
			// while "256" and "0007" fail.
			String RegEx = "\\b((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\b";
			flag = Expression.matches(RegEx); // 判断字符串是否匹配
		}
		return flag;
	}

	/**
	 * 判断字符串是否日期格式年月日时分秒格式
	 * 
	 * @param dateStr
	 * @return
	 */
	public static boolean isDateStr(String dateStr) {
		boolean flag = false;
		// The digits are read as yyyyMMdd followed by optional HH, mm and ss pairs. Digits beyond
		// the fourteenth are never examined, and an odd digit left after a complete pair is
		// ignored.
		if (dateStr != null && !dateStr.trim().equals("")) {
			if (StringUtils.isNumber(dateStr, false)) {
				int i = dateStr.length();
				if (i >= 8) {
					int years = Integer.parseInt(dateStr.substring(0, 4));
					int month = Integer.parseInt(dateStr.substring(4, 6));
					int day = Integer.parseInt(dateStr.substring(6, 8));
					int hours = 0;
					int minute = 0;
					int second = 0;
					if (i >= 10) {
						hours = Integer.parseInt(dateStr.substring(8, 10));
					}
					if (i >= 12) {
						minute = Integer.parseInt(dateStr.substring(10, 12));
					}
					if (i >= 14) {
						second = Integer.parseInt(dateStr.substring(12, 14));
					}
					// The checks run in order and the first failure wins. Day 31 fails in months
					// 4, 6, 9 and 11, and in month 2 day 29 passes only when isLeapyear is true.
					if (years < 1900 || years > 3000) {
						// 年份小于1900 或者大于3000年
						flag = false;
					} else if (month <= 0 || month > 12) {// 月份小于1大于12
						flag = false;
					} else if (day <= 0 || day > 31) {
						flag = false;
					} else if ((isSmallMonth(month) == true) && (day == 31)) {
						// 小月不可能有31号
						flag = false;
					} else if ((month == 2)
							&& ((isLeapyear(years) == true) ? (day > 29)
									: (day >= 29))) {
						flag = false;
					} else if ((hours < 0) || (hours > 23)) {
						flag = false;
					} else if ((minute < 0) || (minute > 59)) {
						flag = false;
					} else if ((second < 0) || (second > 59)) {
						flag = false;
					} else {
						flag = true;
					}
				} else {
					flag = false;
				}
			} else {
				flag = false;
			}
		} else {
			flag = false;
		}
		return flag;
	}

	/**
	 * 是否是闰年
	 * 
	 * @param year
	 * @return true：是；false：否
	 */
	public static boolean isLeapyear(int year) {
		// Divisible by 4 but not by 100, or divisible by 400. So 2000 is a leap year and 1900 is
		// not.
		return ((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0); // 判断闰年
	}

	/**
	 * 是否是小的月份
	 * 
	 * @param month
	 * @return true：是；false：否
	 */
	public static boolean isSmallMonth(int month) {
		return month == 4 || month == 6 || month == 9 || month == 11;
	}

	/**
	 * 取字符串中空格之前的完整字符串
	 * 
	 * @param str
	 * @return
	 */
	public static String getBeforeSpaceStr(String str) {
		return getBeforeStr(str, space);
	}

	/**
	 * 取字符串中第1个空格之后的完整字符串
	 * 
	 * @param str
	 * @return
	 */
	public static String getAfterSpaceStr(String str) {
		return getAfterStr(str, space);
	}

	/**
	 * 取字符串中某个分割符之前的完整字符串
	 * 
	 * @param str
	 * @param spliter
	 * @return
	 */
	public static String getBeforeStr(String str, String spliter) {
		// Null, blank or "null" input yields "". With no separator present the whole string comes
		// back, so "AB" gives "AB" and "A B C" gives "A".
		if (strIsNullOrEmpty(str)) {
			str = "";
		} else {
			int index = str.indexOf(spliter);
			if (index >= 0) {
				str = str.substring(0, index);
			}
		}
		return str;
	}

	/**
	 * 取字符串中第1个分割符之后的完整字符串
	 * 
	 * @param str
	 * @return
	 */
	public static String getAfterStr(String str, String spliter) {
		if (strIsNullOrEmpty(str)) {
			str = "";
		} else {
			// Splits at the first occurrence, so "A B C" gives "B C". When there is no separator
			// the input is returned whole, which makes arrayToMap use a space-free entry as both
			// key and value.
			int index = str.indexOf(spliter);
			if (index >= 0) {
				str = str.substring(index + spliter.length());
			}
		}
		return str;
	}

	/**
	 * 计算字符串所占的字节数(双字节算2，单字节算1）
	 * 
	 * @param value
	 * @return
	 */
	public static int length(String value) {
		if (strIsNullOrEmpty(value)) {
			return 0;
		}
		int valueLength = 0;
		int valueLen = value.length();
		for (int i = 0; i < valueLen; i++) {
			// Each UTF-16 unit is weighed alone, so "a中" counts 1 + 2 = 3 and a surrogate pair
			// counts 4.
			String val = value.substring(i, i + 1);
			if (isWidechar(val)) {
				// 双字节字符
				valueLength += 2;
			} else {
				// 单字节字符
				++valueLength;
			}
		}
		return valueLength;
	}

	/**
	 * 判断字符串是否为空
	 * 
	 * @param value
	 * @return
	 */
	public static boolean strIsNullOrEmpty(String value) {
		// Whitespace-only text and the literal string "null" also count as empty.
		if (value == null || value.length() == 0
				|| value.trim().length() == 0 || value.equals(new String())
				|| "null".equals(value)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * UUID
	 **/
	public static String getUUID() {
		return UUID.randomUUID().toString();
	}

	public static String trim(String value, String trimStr) {
		String result = value;
		// At most one copy of trimStr is removed from each end, so trim("--a--", "-") gives "-a-".
		// A value equal to trimStr becomes "".
		result = trimStart(result, trimStr);
		result = trimEnd(result, trimStr);
		return result;
	}

	public static String trimStart(String value, String trimStr) {
		String result = value;
		if (!strIsNullOrEmpty(value)) {
			if (value.equals(trimStr)) {
				result = "";
			} else {
				if (value.length() >= trimStr.length()
						&& value.startsWith(trimStr)) {
					result = result.substring(trimStr.length());
				}
			}
		}
		return result;
	}

	public static String trimEnd(String value, String trimStr) {
		String result = value;
		if (!strIsNullOrEmpty(value)) {
			if (value.equals(trimStr)) {
				result = "";
			} else {
				if (value.length() >= trimStr.length()
						&& value.endsWith(trimStr)) {
					// Because endsWith holds, lastIndexOf finds the trailing copy, so exactly
					// trimStr.length() characters are cut from the end.
					result = result.substring(0,
							result.lastIndexOf(trimStr));
				}
			}
		}
		return result;
	}

	/**
	 * 将传入来的数据变成一个map
	 * 
	 * @param entries
	 * @return
	 */
	public static Map<String, String> arrayToMap(String[] entries) {
		Map<String, String> mapTmp = new HashMap<String, String>();
		// Each entry splits at its first space into key and value. A repeated key keeps the value
		// of its last entry.
		for (int i = 0, len_i = entries.length; i < len_i; i++) {
			mapTmp.put(StringUtils.getBeforeSpaceStr(entries[i]),
					StringUtils.getAfterSpaceStr(entries[i]));
		}
		return mapTmp;
	}

	public static String dicToStr(Context context, int arrayResId, String code) {
		String[] entries = context.getResources().getStringArray(arrayResId);
		Map<String, String> mapTmp = arrayToMap(entries);
		// Returns null when code is not a key of the resource array.
		return mapTmp.get(code);
	}
	
	/**
	 * double 保留两位小数
	 * @param content
	 * @return
	 */
	public static String doubleSaveTwo(double content) {
		return dfTwo.format(content);

	}

	/**
	 * 对象转换成“”或者是s.toSting
	 * 
	 * @param s
	 * @return
	 */
	public static String toString(Object s) {
		if (s == null) {
			return "";
		} else {
			// The text is trimmed, so an object printing as "  x " yields "x".
			return s.toString().trim();
		}
	}
	
	/**
	 * 检测是否有emoji表情
	 * 
	 * @param source
	 * @return
	 */
	public static boolean containsEmoji(String source) {
		int len = source.length();
		for (int i = 0; i < len; i++) {
			char codePoint = source.charAt(i);
			if (!isNonEmojiCharacter(codePoint)) { //如果不能匹配,则该字符是Emoji表情
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断是否是非Emoji的普通字符
	 * 
	 * @param codePoint  比较的单个字符
	 * @return
	 */
	private static boolean isNonEmojiCharacter(char codePoint) {
		// NUL, tab, line feed, carriage return, 0x20–0xD7FF and 0xE000–0xFFFD count as plain.
		// Other control characters, every surrogate half and 0xFFFE/0xFFFF make containsEmoji
		// return true.
		return (codePoint == 0x0) ||
				(codePoint == 0x9) ||
				(codePoint == 0xA) ||
				(codePoint == 0xD) ||
				((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
				((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
				((codePoint >= Character.MIN_SUPPLEMENTARY_CODE_POINT) && (codePoint <= Character.MAX_CODE_POINT));
	}
}
