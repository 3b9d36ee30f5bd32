package com.zebra.sdk.util.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.math.BigInteger;

import org.junit.Test;

public class StringUtilitiesTest {

	@Test
	public void padsTextAndNumbersToPlaces() {
		assertEquals("0000012c", StringUtilities.stringPadToPlaces(8, "0", "12c", false));
		assertEquals("R:A\0\0\0\0\0\0", StringUtilities.stringPadToPlaces(9, '\0', "R:A", true));
		assertEquals("TOOLONGNAME", StringUtilities.stringPadToPlaces(9, '\0', "TOOLONGNAME", true));
		assertArrayEquals(new byte[] {0, 0, 1, 0x2C}, StringUtilities.byteArrayPadToPlaces(4, BigInteger.valueOf(300).toByteArray()));
		// 0xFFFFFFFF needs a fifth, sign byte in toByteArray; only the four value bytes are kept.
		assertArrayEquals(new byte[] {-1, -1, -1, -1}, StringUtilities.byteArrayPadToPlaces(4, BigInteger.valueOf(0xFFFFFFFFL).toByteArray()));
		assertEquals("", StringUtilities.repeat("*", 0));
		assertEquals("***", StringUtilities.repeat("*", 3));
	}

	@Test
	public void hexAndQuotedAnswersAreDecoded() {
		assertArrayEquals(new byte[] {0x0A, 0x1B, (byte) 0xFF}, StringUtilities.hexToByteArray("0a1BfF"));
		for (String bad : new String[] {"ABC", "0G"}) {
			try {
				StringUtilities.hexToByteArray(bad);
				fail(bad);
			} catch (IllegalArgumentException expected) {
				// not hexadecimal pairs
			}
		}
		assertEquals("XXQLJ1209", StringUtilities.stripQuotes("\"XXQLJ1209\"\r\n"));
		assertEquals("plain", StringUtilities.stripQuotes(" plain "));
	}
}
