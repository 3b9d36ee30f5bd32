package com.zebra.sdk.settings.internal;

import com.zebra.sdk.comm.ResponseValidator;

/**
 * Internal use only.
 * <p>
 * Finds a printer's JSON answer complete once it parses as one JSON object.
 */
public class JsonValidator implements ResponseValidator {

	@Override
	public boolean isResponseComplete(byte[] data) {
		return JsonHelper.isValidJson(data);
	}
}
