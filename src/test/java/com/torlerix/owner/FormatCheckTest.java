/*
 * Plain JVM unit test, with no Robolectric runner, for the input checks on phone numbers,
 * passwords, codes and dates, each tested on both sides of its rule.
 */
package com.torlerix.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torlerix.owner.util.FormatCheck;

import org.junit.Test;

public class FormatCheckTest {

	@Test
	public void phoneNumbers() {
		assertTrue(FormatCheck.isPhoneNumber("13800138000"));
		// Ten digits, a leading 2, dashes and null each fail, so here only the bare 11-digit form
		// beginning with 1 passes.
		assertFalse(FormatCheck.isPhoneNumber("1380013800"));
		assertFalse(FormatCheck.isPhoneNumber("23800138000"));
		assertFalse(FormatCheck.isPhoneNumber("138-0013-8000"));
		assertFalse(FormatCheck.isPhoneNumber(null));
		// the login field shows the number in groups and reads it back without the dashes
		assertEquals("138-0013-8000", FormatCheck.formatPhoneNumber("13800138000"));
		assertTrue(FormatCheck.isFormatPhoneNumber(FormatCheck.formatPhoneNumber("13800138000")));
		assertFalse(FormatCheck.isFormatPhoneNumber("1380013800"));
	}

	@Test
	public void passwordsAndCodes() {
		assertTrue(FormatCheck.isLoginPwd("abc123"));
		// Six characters pass while five and seventeen fail, and an inner space fails even at an
		// accepted length.
		assertFalse(FormatCheck.isLoginPwd("abc12"));
		assertFalse(FormatCheck.isLoginPwd("abcdefghij1234567"));
		assertFalse(FormatCheck.isLoginPwd("abc 123"));
		assertTrue(FormatCheck.isAuthCode("1234"));
		assertFalse(FormatCheck.isAuthCode("12a4"));
		assertTrue(FormatCheck.isNumber("0123", 4));
		assertFalse(FormatCheck.isNumber("012", 4));
	}

	@Test
	public void datesAfterToday() {
		assertTrue(FormatCheck.checkDateAfterCurrent("2999-01-01"));
		assertFalse(FormatCheck.checkDateAfterCurrent("2000-01-01"));
		// Month 13 is rejected instead of rolling over into the next year.
		assertFalse(FormatCheck.checkDateAfterCurrent("2999-13-01"));
	}
}
