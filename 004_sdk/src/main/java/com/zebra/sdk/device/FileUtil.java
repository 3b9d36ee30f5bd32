package com.zebra.sdk.device;

import com.zebra.sdk.comm.ConnectionException;

/**
 * Sends files to a device and lists the files it holds.
 */
public interface FileUtil {

	/**
	 * Sends the contents of a file to the device, unchanged.
	 * @param filePath the path of the local file
	 * @throws ConnectionException if the file cannot be read or sent
	 */
	void sendFileContents(String filePath) throws ConnectionException;

	/**
	 * Sends the contents of a file to the device, unchanged, telling <code>monitor</code> how far
	 * the transfer has come.
	 * @param filePath the path of the local file
	 * @param monitor told of the bytes sent so far
	 * @throws ConnectionException if the file cannot be read or sent
	 */
	void sendFileContents(String filePath, ProgressMonitor monitor) throws ConnectionException;

	/**
	 * @return the names of the files on the device, such as <code>E:LOGO.GRF</code>
	 * @throws ConnectionException if the device cannot be asked
	 * @throws ZebraIllegalArgumentException if the device's answer cannot be read
	 */
	String[] retrieveFileNames() throws ConnectionException, ZebraIllegalArgumentException;

	/**
	 * @param extensions the extensions to keep, such as <code>ZPL</code> or <code>GRF</code>
	 * @return the names of the files on the device with one of <code>extensions</code>
	 * @throws ConnectionException if the device cannot be asked
	 * @throws ZebraIllegalArgumentException if the device's answer cannot be read
	 */
	String[] retrieveFileNames(String[] extensions) throws ConnectionException, ZebraIllegalArgumentException;
}
