package com.zebra.sdk.comm;

/**
 * Tells whether the bytes read so far from a printer form a whole answer.
 */
public interface ResponseValidator {

	/**
	 * @param data the bytes read so far
	 * @return true once <code>data</code> is a whole answer
	 */
	boolean isResponseComplete(byte[] data);
}
