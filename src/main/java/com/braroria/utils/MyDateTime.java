/*
 * Builds and converts date strings in two layouts: a compact all-digit form (yyyyMMdd, optionally
 * followed by HHmm or HHmmss) and a dashed form such as "2000-01-01 13:00:00". It also checks,
 * compares, shifts and measures dates. Each String overload first passes its input through
 * isDateStr, then parses year, month and day, turning the month zero-based. It then hands off to
 * the Time or Calendar overload. Comparisons return "<", ">" or "=", or "" when validation fails;
 * the interval method returns -1 instead.
 */
package com.braroria.utils;

import com.galnelia.utils.MyValidator;

import android.text.format.Time;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MyDateTime {

	/**
	 * 得到当前日期，要带时间，则样式为：yyyyMMddHHmmss
	 * 否则为：yyyyMMdd
	 * 
	 * @return
	 */
	public static String getNowShort(boolean isHasTime) {
		String nowShort;
		// Time.month is zero-based, so each formatter below adds 1; %02d pads to two digits, e.g.
		// March 5 becomes "0305".
		Time time = new Time();
		time.setToNow();
		if (isHasTime) {
			nowShort = String.format("%d%02d%02d%02d%02d%02d", time.year,
					(time.month + 1), time.monthDay, time.hour, time.minute,
					time.second);
		} else {
			nowShort = String.format("%d%02d%02d", time.year, (time.month + 1),
					time.monthDay);
		}
		return nowShort;
	}

	/**
	 * 得到当前日期，样式为：yyyyMMddHHmm
	 * 
	 * @return
	 */
	public static String getNowShort() {
		// With a four-digit year the result is always 12 characters long, and getIntByTime depends
		// on that length.
		String nowShort;
		Time time = new Time();
		time.setToNow();
		nowShort = String.format("%d%02d%02d%02d%02d", time.year,
				(time.month + 1), time.monthDay, time.hour, time.minute);
		return nowShort;
	}

	/**
	 * 得到当前时间，要带时间，则样式为：2000-01-01 23:59:59
	 * 否则为：2000-01-01
	 * 
	 * @return
	 */
	public static String getNowLong(boolean isHasTime) {
		String nowLong;
		Time time = new Time();
		time.setToNow();
		if (isHasTime) {
			nowLong = String.format("%d-%02d-%02d %02d:%02d:%02d", time.year,
					(time.month + 1), time.monthDay, time.hour, time.minute,
					time.second);
		} else {
			nowLong = String.format("%d-%02d-%02d", time.year,
					(time.month + 1), time.monthDay);
		}
		return nowLong;
	}

	/**
	 * 得到当前时间，样式为：2000-01-01 23:59
	 * 
	 * @return
	 */
	public static String getNowLong() {
		String nowLong;
		Time time = new Time();
		time.setToNow();
		nowLong = String.format("%d-%02d-%02d %02d:%02d", time.year,
				(time.month + 1), time.monthDay, time.hour, time.minute);
		return nowLong;
	}

	/**
	 * 将短样式的日期转为长样式，例如：20000101130000转为"2000-01-01 13:00:00"
	 * 
	 * @param shortStr
	 * @return
	 */
	public static String toLong(String shortStr) {
		String longStrs;
		// Null or blank input yields "" rather than throwing.
		if (shortStr == null || shortStr.trim().length() <= 0) {
			longStrs = "";
		} else {
			int length = shortStr.length();
			// Each insert index counts the characters already inserted. For "20000101130000" the
			// steps are "2000-0101130000", "2000-01-01130000", "2000-01-01 130000", "2000-01-01
			// 13:0000" and finally "2000-01-01 13:00:00".
			StringBuffer buffer = new StringBuffer(shortStr);
			if (length >= 8) {
				buffer.insert(4, '-');
				buffer.insert(7, '-');
			}
			// Input shorter than 8 characters comes back unchanged, and 8 to 11 characters get
			// only the date dashes.
			if (length >= 12) {
				buffer.insert(10, ' ');
				buffer.insert(13, ':');
			}
			if (length >= 14) {
				buffer.insert(16, ':');
			}
			longStrs = buffer.toString();
		}

		return longStrs;
	}

	/**
	 * 将长样式的日期转为短样式，例如："2000-01-01 13:00:00"转为20000101130000
	 * 
	 * @param longStr
	 * @return
	 */
	public static String toShort(String longStr) {
		String result;
		// Removes every dash, colon and space, so it reverses toLong; a null argument throws
		// NullPointerException.
		result = longStr.replace("-", "").replace(":", "").replace(" ", "");
		return result;
	}

	/**
	 * 比较日期是在今天之前、之后或同一天
	 * 
	 * @param time
	 * @return
	 */
	public static String compareToNow(final Time time) {
		String rett = "";
		Time now = new Time();
		now.setToNow();
		// Zeroing hour, minute and second on both sides makes only the calendar day count. This
		// also rewrites the caller's Time object in place.
		now.set(0, 0, 0, now.monthDay, now.month, now.year);
		time.set(0, 0, 0, time.monthDay, time.month, time.year);
		int i = Time.compare(time, now);
		if (i > 0) {
			rett = ">";
		} else if (i < 0) {
			rett = "<";
		} else {
			rett = "=";
		}
		return rett;
	}

	/**
	 * 比较日期是在今天之前、之后或同一天<br>
	 * 格式为：20000101或20000101130000
	 * 
	 * @param shortStr
	 * @return
	 */
	public static String compareToNow(final String shortStr) {
		String ret = "";
		// Invalid input skips parsing and returns "".
		if (isDateStr(shortStr)) {
			Time time = new Time();
			int year = Integer.parseInt(shortStr.substring(0, 4));
			int month = Integer.parseInt(shortStr.substring(4, 6)) - 1;
			int day = Integer.parseInt(shortStr.substring(6, 8));
			time.set(0, 0, 0, day, month, year);
			ret = compareToNow(time);
		}
		return ret;
	}

	/**
	 * 比较两个日期，是前者在后者之前、之后或同一天
	 * 
	 * @param one
	 * @param another
	 * @return
	 */
	public static String compare(final Time one, final Time another) {
		String rett = "";
		// Both arguments are reset to midnight in place, so callers' Time objects lose their time
		// of day.
		one.set(0, 0, 0, one.monthDay, one.month, one.year);
		another.set(0, 0, 0, another.monthDay, another.month, another.year);
		int i = Time.compare(one, another);
		if (i > 0) {
			rett = ">";
		} else if (i < 0) {
			rett = "<";
		} else {
			rett = "=";
		}
		return rett;
	}

	public static String compare(final String oneShortStr,
			final String anotherShortStr) {
		String ret = "";
		// Both strings must pass isDateStr; otherwise the result is "".
		if (isDateStr(oneShortStr) && isDateStr(anotherShortStr)) {
			Time one = new Time();
			int year = Integer.parseInt(oneShortStr.substring(0, 4));
			int month = Integer.parseInt(oneShortStr.substring(4, 6)) - 1;
			int day = Integer.parseInt(oneShortStr.substring(6, 8));
			one.set(0, 0, 0, day, month, year);

			Time another = new Time();
			year = Integer.parseInt(anotherShortStr.substring(0, 4));
			month = Integer.parseInt(anotherShortStr.substring(4, 6)) - 1;
			day = Integer.parseInt(anotherShortStr.substring(6, 8));
			another.set(0, 0, 0, day, month, year);
			
			ret = compare(one, another);
		}
		return ret;
	}

	/**
	 * 日期递增days天
	 * 
	 * @param calendar
	 * @param days
	 */
	public static void addDays(final Calendar calendar, final int days) {
		// Calendar.add carries across month and year ends, and a negative days value moves
		// backwards.
		calendar.add(Calendar.DATE, days);
	}

	/**
	 * 日期递增days天，格式为：20000101
	 * 
	 * @param shortStr
	 * @param days
	 * @return
	 */
	public static String addDays(final String shortStr, final int days) {
		String ret = "";
		if (isDateStr(shortStr)) {
			java.util.Calendar calendar = java.util.Calendar.getInstance();
			// The time fields are cleared before the date is set, so the result depends only on
			// the parsed date and days.
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			calendar.set(Calendar.YEAR, Integer.parseInt(shortStr.substring(0,
					4)));
			calendar.set(Calendar.MONTH, Integer.parseInt(shortStr.substring(4,
					6)) - 1);
			calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(shortStr
					.substring(6, 8)));
			addDays(calendar, days);
			// Output is always the eight-digit date, e.g. "20001231" with days 1 gives "20010101".
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
			ret = dateFormat.format(calendar.getTime());
		}

		return ret;
	}

	/**
	 * 计算两个时间间隔的天数，相差不足一天也返回0
	 * 
	 * @param start
	 * @param end
	 * @return
	 */
	public static long getIntervalDays(Time start, Time end) {
		Time temp;
		// The arguments are swapped when needed, so the result is never negative whatever their
		// order.
		if (start.after(end)) {
			temp = start;
			start = end;
			end = temp;
		}
		// Passing true makes toMillis ignore the isDst flag on each Time.
		long startl = start.toMillis(true);
		long endl = end.toMillis(true);
		long intervalSeconds = (endl - startl) / 1000;
		// Integer division drops any partial day. For 20000101 to 20000103 the difference is
		// 172800 seconds, which gives 2.
		long intervalDays = intervalSeconds / (60 * 60 * 24);
		return intervalDays;
	}

	/**
	 * 计算两个时间间隔的天数，相差不足一天也返回0<br>
	 * 1.格式为：20000101130000<br>
	 * 2.若格式错误，则返回-1
	 * 
	 * @param startShortStr
	 * @param endShortStr
	 * @return
	 */
	public static long getIntervalDays(final String startShortStr,
			final String endShortStr) {
		long result = -1;
		// If either string fails validation, -1 is returned instead of a day count.
		if (isDateStr(startShortStr) && isDateStr(endShortStr)) {
			Time start = new Time();
			int year = Integer.parseInt(startShortStr.substring(0, 4));
			int month = Integer.parseInt(startShortStr.substring(4, 6)) - 1;
			int day = Integer.parseInt(startShortStr.substring(6, 8));
			start.set(0, 0, 0, day, month, year);

			Time end = new Time();
			year = Integer.parseInt(endShortStr.substring(0, 4));
			month = Integer.parseInt(endShortStr.substring(4, 6)) - 1;
			day = Integer.parseInt(endShortStr.substring(6, 8));
			end.set(0, 0, 0, day, month, year);

			result = getIntervalDays(start, end);
		}
		return result;
	}

	public static String getWeek() {
		Time time = new Time();
		time.setToNow();
		String week = "";
		// Time.weekDay runs from 0 for Sunday to 6 for Saturday; any other value leaves the result
		// "".
		switch (time.weekDay) {
		case Time.SUNDAY:
			week = "星期日";
			break;
		case Time.MONDAY:
			week = "星期一";
			break;
		case Time.TUESDAY:
			week = "星期二";
			break;
		case Time.WEDNESDAY:
			week = "星期三";
			break;
		case Time.THURSDAY:
			week = "星期四";
			break;
		case Time.FRIDAY:
			week = "星期五";
			break;
		case Time.SATURDAY:
			week = "星期六";
			break;
		default:
			break;
		}
		return week;
	}

	/**
	 * 判断字符串是否为yyyymmdd或yyyymmddhhmmss格式的有效日期
	 * 
	 * @param dateStr
	 *            字符串
	 * @return 判断结果
	 */
	public static boolean isDateStr(final String dateStr) {
		boolean isDate = false;
		if (dateStr == null) {
			isDate = false;
		} else if (dateStr.trim().equals("")) {
			isDate = false;
		} else {
			// 判断是否全为数字
			isDate = MyValidator.isNumber(dateStr, false);
			if (!isDate) {
				return false;
			}
			// 判断时间的有效性
			int length = dateStr.length();
			// Fewer than 8 characters cannot hold yyyyMMdd. Hour, minute and second are read only
			// when the string is long enough (10, 12 and 14 characters) and otherwise default to
			// 0.
			if (length < 8) {
				return false;
			}
			int year = Integer.parseInt(dateStr.substring(0, 4));
			int month = Integer.parseInt(dateStr.substring(4, 6));
			int day = Integer.parseInt(dateStr.substring(6, 8));
			int hour = 0;
			int minute = 0;
			int second = 0;
			if (length >= 10) {
				hour = Integer.parseInt(dateStr.substring(8, 10));
			}
			if (length >= 12) {
				minute = Integer.parseInt(dateStr.substring(10, 12));
			}
			if (length >= 14) {
				second = Integer.parseInt(dateStr.substring(12, 14));
			}
			// Accepts years 1900 to 3000, months 1 to 12 and days 1 to 31, then applies the
			// month-length and leap-year limits. Hours 0 to 24 and minutes and seconds 0 to 60
			// pass.
			if (year < 1900 || year > 3000) {
				isDate = false;
			} else {
				if (month <= 0 || month > 12) {
					isDate = false;
				} else {
					if (day <= 0 || day > 31) {
						isDate = false;
					} else {
						if (isSmallMonth(month) && day == 31) {
							isDate = false;
						} else {
							// 二月：闰年最多29天，否则最多28天
							if (month == 2
									&& (isLeapyear(year) ? day > 29 : day >= 29)) {
								isDate = false;
							} else {
								// 判断时间
								if (hour < 0 || hour > 23) {
									isDate = false;
								} else {
									if (minute < 0 || minute > 59) {
										isDate = false;
									} else {
										if (second < 0 || second > 59) {
											isDate = false;
										} else {
											isDate = true;
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return isDate;

	}

	/**
	 * 查看这一年是否是闰年
	 * 
	 * @param year
	 * @return
	 */
	public static boolean isLeapyear(int year) {
		boolean bon = false;
		// A year divisible by 4 is a leap year unless it is divisible by 100 and not by 400: 2000
		// is a leap year, 1900 is not.
		if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
			bon = true;
		} else {
			bon = false;
		}
		return bon;
	}

	/**
	 * 判断月份是否为只有30天
	 * 
	 * @param month
	 * @return
	 */
	public static boolean isSmallMonth(int month) {
		// Only April, June, September and November count here; February is handled separately in
		// isDateStr.
		if (4 == month || 6 == month || 9 == month || 11 == month) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取当前时分的值 例如200001011149 得到 1149
	 * @return
	 */
	public static int getIntByTime(){
		int intret = 0;
		String nowShort = MyDateTime.getNowShort();
		// For 11:49 the short string ends in "1149", which parses to 1149; at 09:05, "0905" parses
		// to 905. Any length other than 12 returns 0.
		if(nowShort.length()!=12){
			return intret;
		}
		intret = Integer.parseInt(nowShort.substring(8));
		return intret;
	}
}
