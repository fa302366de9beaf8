/*
 * Checks and parses 15- and 18-digit resident ID numbers. check applies stricter tests as level
 * rises, and parser splits out sex, birthday and region. Both read the birthday through
 * getBirthday, so 15-digit numbers gain a century.
 */
package com.braroria.utils;

import com.galnelia.utils.MyValidator;

/**
 * 身份证号码校验与解析（15位与18位居民身份证）
 */
public class MyIDCard {

	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CODES = "10X98765432";

	public static class ParseResult {
		public String sex = "";
		public String birthday = "";
		public String region = "";
	}

	/**
	 * 校验身份证号码
	 * @param level 1只验证位数；2验证除校验位以外的所有条件；3验证包括校验位在内的所有条件
	 */
	public static boolean check(String id, int level) {
		if (id == null || (id.length() != 15 && id.length() != 18))
			return false;
		if (level <= 1)
			return true;
		String body = id.length() == 18 ? id.substring(0, 17) : id;
		// last is empty for 15 digits and is the uppercased 18th character otherwise, so a
		// lowercase x check character is accepted.
		String last = id.substring(body.length()).toUpperCase();
		if (!MyValidator.isNumber(body, false) || !(last.isEmpty() || last.matches("[0-9X]")))
			return false;
		// The first two characters are the province code, which must lie in 11–91, and the
		// birthday must form a valid date.
		int province = Integer.parseInt(id.substring(0, 2));
		if (province < 11 || province > 91 || !MyDateTime.isDateStr(getBirthday(id)))
			return false;
		// 15-digit numbers carry no check character, so they pass once the region and date tests
		// do.
		if (level == 2 || id.length() == 15)
			return true;
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * WEIGHTS[i];
		}
		// Each of the first 17 digits is multiplied by its weight, and sum modulo 11 indexes
		// CHECK_CODES; for example, a remainder of 2 requires an X.
		return CHECK_CODES.charAt(sum % 11) == last.charAt(0);
	}

	/**
	 * 解析性别（1男2女）、出生日期（yyyyMMdd）和户籍地区（前六位）
	 */
	public static ParseResult parser(String id) {
		ParseResult result = new ParseResult();
		if (id == null || (id.length() != 15 && id.length() != 18))
			return result;
		// An odd digit gives "1" and an even digit "2"; parser does no validation, so a non-digit
		// here leaves sex empty.
		char sexDigit = id.charAt(id.length() == 18 ? 16 : 14);
		if (Character.isDigit(sexDigit))
			result.sex = (sexDigit - '0') % 2 == 1 ? "1" : "2";
		result.birthday = getBirthday(id);
		result.region = id.substring(0, 6);
		return result;
	}

	private static String getBirthday(String id) {
		// A 15-digit number holds a six-digit yyMMdd date, so 800101 becomes 19800101.
		return id.length() == 18 ? id.substring(6, 14) : "19" + id.substring(6, 12);
	}
}
