package com.zebra.sdk.util.internal;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Internal use only.
 * <p>
 * Gives the Jackson mapper used for the JSON files and output of the SDK.
 */
public class JacksonObjectMapperFactory {

	/**
	 * @return a new mapper; callers configure it (for example to indent output), so a shared one
	 *         would carry one caller's settings into another's
	 */
	public static ObjectMapper getInstance() {
		return new ObjectMapper();
	}
}
