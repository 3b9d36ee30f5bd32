package com.zebra.sdk.util.internal;

/**
 * Internal use only.
 * <p>
 * An inclusive range of whole numbers, such as the number of arguments a command takes.
 */
public class Range {

	private final int min;
	private final int max;

	/**
	 * Creates the range from <code>min</code> to <code>max</code>, both included.
	 * @param min the lowest value in the range
	 * @param max the highest value in the range
	 */
	public Range(int min, int max) {
		this.min = min;
		this.max = max;
	}

	/**
	 * @return the lowest value in the range
	 */
	public int getMin() {
		return min;
	}

	/**
	 * @return the highest value in the range
	 */
	public int getMax() {
		return max;
	}

	/**
	 * @param value the value to check
	 * @return true if the value lies in the range
	 */
	public boolean isInRange(int value) {
		return value >= min && value <= max;
	}
}
