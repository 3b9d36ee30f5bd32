/*
 * Checks Setting.isValid for each pairing of type and range, and the read-only and write-only
 * flags set through setAccess.
 */
package com.zebra.sdk.settings;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SettingTest {

	@Test
	public void isValidChecksNumbersLengthsAndLists() {
		// With no type and no range, any value is accepted.
		assertValid(null, null, "anything", true);
		// Integer ranges include both ends: 255 passes, 256 fails, and decimals and text fail too.
		assertValid("integer", "0-255", "255", true);
		assertValid("integer", "0-255", "256", false);
		assertValid("integer", "0-255", "-1", false);
		assertValid("integer", "0-255", "1.5", false);
		assertValid("integer", "0-255", "abc", false);
		// The lower bound may be negative, with a dash also used as the separator. In "-10--5", -4
		// lies above -5 and is refused.
		assertValid("integer", "-10-20", "-10", true);
		assertValid("integer", "-10--5", "-4", false);
		assertValid("double", "0.5-1.5", "1.0", true);
		assertValid("double", "0.5-1.5", "1.6", false);
		// For strings the range bounds the length: 3 characters pass, 4 fail.
		assertValid("string", "1-3", "abc", true);
		assertValid("string", "1-3", "abcd", false);
		assertValid("enum", "on,off", "off", true);
		assertValid("enum", "on,off", "maybe", false);
		assertValid("string", "auto", "auto", true);
		// A null value is refused once a type and range are set.
		assertValid("integer", "0-255", null, false);
	}

	@Test
	public void accessTellsReadOnlyAndWriteOnly() {
		// One Setting is reused for every case, so each setAccess call replaces the one before it.
		Setting setting = new Setting();
		// Each row holds an access string, the expected isReadOnly and the expected isWriteOnly.
		// "RW" and null give neither flag.
		String[][] cases = {{"R", "true", "false"}, {"W", "false", "true"}, {"RW", "false", "false"}, {null, "false", "false"}};
		for (String[] c : cases) {
			setting.setAccess(c[0]);
			assertEquals(c[0], Boolean.valueOf(c[1]), setting.isReadOnly());
			assertEquals(c[0], Boolean.valueOf(c[2]), setting.isWriteOnly());
		}
	}

	private static void assertValid(String type, String range, String value, boolean expected) {
		Setting setting = new Setting();
		setting.setType(type);
		setting.setRange(range);
		assertEquals(type + " " + range + " " + value, expected, setting.isValid(value));
	}
}
