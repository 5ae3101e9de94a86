/*
 * Validates phone numbers, passwords, auth codes, fixed-length digit strings and future dates, and
 * formats phone digits for display. The patterns are compiled once and anchored with ^ and $, so
 * the whole string must match. Every check returns false for null.
 */
package com.torlerix.owner.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Input format checks. A phone number is shown as "138-1234-5678"; callers strip the "-" before
 * checking or sending it.
 */
public class FormatCheck {

	private static final Pattern PHONE_NUMBER = Pattern.compile("^1\\d{10}$");
	/**
	 * Three, four and four digits joined by "-", with 1 as the first digit.
	 */
	private static final Pattern FORMAT_PHONE_NUMBER = Pattern.compile("^1\\d{2}-\\d{4}-\\d{4}$");
	/** 6 to 16 letters, digits or underscores. */
	private static final Pattern LOGIN_PWD = Pattern.compile("^\\w{6,16}$");
	/** 4 to 6 digits. */
	private static final Pattern AUTH_CODE = Pattern.compile("^\\d{4,6}$");

	/** 11 digits starting with 1, without separators. */
	public static boolean isPhoneNumber(String phoneNumber) {
		return phoneNumber != null && PHONE_NUMBER.matcher(phoneNumber).matches();
	}

	/** True when the text is a whole number already in the "138-1234-5678" form. */
	public static boolean isFormatPhoneNumber(String phoneNumber) {
		return phoneNumber != null && FORMAT_PHONE_NUMBER.matcher(phoneNumber).matches();
	}

	/**
	 * Keeps the digits and puts "-" after the 3rd and the 7th, e.g. "13812345" gives "138-1234-5".
	 * A "-" is only put in front of a following digit. Null stays null.
	 */
	public static String formatPhoneNumber(String phoneNumber) {
		if (phoneNumber == null) {
			return null;
		}
		StringBuilder digits = new StringBuilder();
		for (int i = 0; i < phoneNumber.length(); i++) {
			char ch = phoneNumber.charAt(i);
			if (ch >= '0' && ch <= '9') {
				digits.append(ch);
			}
		}
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < digits.length(); i++) {
			// Dashes go only before the 4th and 8th digits, so extra digits extend the last group:
			// "123456789012" gives "123-4567-89012".
			if (i == 3 || i == 7) {
				result.append('-');
			}
			result.append(digits.charAt(i));
		}
		return result.toString();
	}

	public static boolean isLoginPwd(String password) {
		return password != null && LOGIN_PWD.matcher(password).matches();
	}

	public static boolean isAuthCode(String authCode) {
		return authCode != null && AUTH_CODE.matcher(authCode).matches();
	}

	/** True when str is made of exactly n digits. */
	public static boolean isNumber(String str, int n) {
		// The pattern is built from n on each call; n=0 matches only the empty string.
		return str != null && str.matches("\\d{" + n + "}");
	}

	/**
	 * True when the "yyyy-MM-dd" date is later than today. A date that does not parse gives false.
	 */
	public static boolean checkDateAfterCurrent(String date) {
		if (date == null) {
			return false;
		}
		// A new format is made per call, as SimpleDateFormat instances must not be shared between
		// threads.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// Strict parsing rejects impossible values such as month 13 instead of rolling them over.
		format.setLenient(false);
		Date day;
		try {
			day = format.parse(date);
		} catch (ParseException e) {
			return false;
		}
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		// Today is cut to midnight and after is strict, so today's own date gives false and
		// tomorrow's gives true.
		return day.after(today.getTime());
	}
}
