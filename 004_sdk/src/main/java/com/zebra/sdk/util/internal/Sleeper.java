package com.zebra.sdk.util.internal;

/**
 * Internal use only.
 * <p>
 * Pauses the current thread.
 */
public class Sleeper {

	/**
	 * Sleeps for <code>ms</code> milliseconds. An interrupt ends the sleep early and stays set on
	 * the thread, so the caller's loop can see it.
	 * @param ms the time to sleep, in milliseconds
	 */
	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
