package com.zebra.sdk.printer;

/**
 * One drive of a printer and its free space.
 */
public class StorageInfo {

	/** The drive letter, such as <code>E</code>. */
	public char driveLetter;

	/** The kind of memory, such as <code>FLASH</code> or <code>RAM</code>. */
	public String driveType;

	/** The free bytes on the drive. */
	public long bytesFree;

	/** True if files on the drive survive a restart. */
	public boolean isPersistent;
}
