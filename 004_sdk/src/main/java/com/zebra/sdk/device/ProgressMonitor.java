package com.zebra.sdk.device;

/**
 * Told how far a long transfer to the printer, such as a file or firmware, has come.
 */
public abstract class ProgressMonitor {

	/**
	 * Called as the transfer goes on.
	 * @param bytesWritten the bytes sent so far
	 * @param totalBytes the bytes to send in all
	 */
	public abstract void updateProgress(int bytesWritten, int totalBytes);
}
