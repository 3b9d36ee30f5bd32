package com.zebra.sdk.printer;

/**
 * Which printer files are deleted before a profile is loaded.
 */
public enum FileDeletionOption {
	/** Keep every file. */
	NONE,
	/** Delete the files a profile can hold (formats, graphics and the like). */
	CLONEABLE,
	/** Delete every file. */
	ALL
}
