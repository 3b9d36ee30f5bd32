package com.zebra.sdk.common.card.utilities.internal;

/**
 * Internal use only.
 * <p>
 * String helpers of the card SDK.
 */
public class StringUtils {

    /**
     * @param value the string to check.
     * @return true if the string is null or has no characters.
     */
    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * Replaces one character of a string.
     * @param value the string.
     * @param index the position of the character to replace.
     * @param replacement the text put in its place.
     * @return the new string.
     */
    public static String replaceCharAt(String value, int index, String replacement) {
        return value.substring(0, index) + replacement + value.substring(index + 1);
    }
}
