/*
 * Checks an identity card number step by step and stops at the first failure, returning that
 * step's message, or the number itself when every step passes. A 15-character number must be all
 * digits and holds a two-digit year; an 18-character number holds a four-digit year and ends in a
 * check character that may be X.
 */
package com.callerix.colorcloud_zj.upgrade.tools;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * 身份证号码校验：长度、数字、地区编码、出生日期与 18 位号码的校验码
 */
public class IDCardValidate {
	private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	private static final String CHECK_CODES = "10X98765432";
	private static final List<String> AREA_CODES = Arrays.asList("11", "12", "13", "14", "15",
			"21", "22", "23", "31", "32", "33", "34", "35", "36", "37", "41", "42", "43", "44",
			"45", "46", "50", "51", "52", "53", "54", "61", "62", "63", "64", "65", "71", "81",
			"82", "91");

	/**
	 * 号码有效时返回号码本身，否则返回错误信息
	 */
	public static String validate_effective(String idCard) {
		if (idCard == null) {
			return "身份证号码不能为空。";
		}
		int length = idCard.length();
		if (length != 15 && length != 18) {
			return "身份证号码长度应该为15位或18位。";
		}
		// For 18 characters the first 17 must be digits and the last is checked on its own; for 15
		// the whole string must be digits.
		String digits = length == 18 ? idCard.substring(0, 17) : idCard;
		char last = idCard.charAt(length - 1);
		if (!isDigits(digits) || (length == 18 && !Character.isDigit(last) && last != 'X' && last != 'x')) {
			return "身份证15位号码都应为数字；18位号码除最后一位外，都应为数字。";
		}
		if (!AREA_CODES.contains(idCard.substring(0, 2))) {
			return "身份证地区编码错误。";
		}
		// A 15-digit number stores only two year digits, so 19 is put in front and the year is
		// always read as 19xx.
		String birth = length == 18 ? idCard.substring(6, 14) : "19" + idCard.substring(6, 12);
		int year = Integer.parseInt(birth.substring(0, 4));
		int month = Integer.parseInt(birth.substring(4, 6));
		int day = Integer.parseInt(birth.substring(6, 8));
		// daysOfMonth accounts for leap years, so 29 February passes only in a leap year.
		if (month < 1 || month > 12 || day < 1 || day > daysOfMonth(year, month)) {
			return "身份证生日无效。";
		}
		Calendar today = Calendar.getInstance();
		// Dates packed as yyyymmdd integers compare in date order; Calendar.MONTH starts at 0,
		// hence the +1.
		int now = today.get(Calendar.YEAR) * 10000 + (today.get(Calendar.MONTH) + 1) * 100
				+ today.get(Calendar.DAY_OF_MONTH);
		if (year < 1900 || year * 10000 + month * 100 + day > now) {
			return "身份证生日不在有效范围。";
		}
		// The last character is upper-cased before comparing, so x and X are treated the same.
		if (length == 18 && Character.toUpperCase(last) != checkCode(digits)) {
			return "身份证无效，不是合法的身份证号码。";
		}
		return idCard;
	}

	/**
	 * 前17位的校验码（ISO 7064 MOD 11-2）
	 */
	private static char checkCode(String first17) {
		// Each of the 17 digits is multiplied by its weight and summed; a sum of 12 gives 12 % 11
		// = 1 and the character at index 1, which is 0.
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (first17.charAt(i) - '0') * WEIGHTS[i];
		}
		return CHECK_CODES.charAt(sum % 11);
	}

	private static boolean isDigits(String s) {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
		}
		return true;
	}

	/**
	 * A leap year is divisible by 4 but not 100, or by 400, so February has 29 days in 2000 and 28
	 * in 1900.
	 */
	private static int daysOfMonth(int year, int month) {
		if (month == 2) {
			boolean leap = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
			return leap ? 29 : 28;
		}
		return (month == 4 || month == 6 || month == 9 || month == 11) ? 30 : 31;
	}
}
