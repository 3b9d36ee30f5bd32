package com.zebra.sdk.device.internal;

import com.zebra.sdk.device.ProgressMonitor;

/**
 * Internal use only.
 * <p>
 * A progress monitor for transfers nobody watches.
 */
public class NullProgressMonitor extends ProgressMonitor {

	@Override
	public void updateProgress(int bytesWritten, int totalBytes) {
	}
}
