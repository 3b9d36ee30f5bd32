package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.FileUtil;
import com.zebra.sdk.device.ProgressMonitor;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.device.internal.NullProgressMonitor;
import com.zebra.sdk.util.internal.FileUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Sends files to a printer; each language's subclass lists the printer's files.
 */
public abstract class FileUtilA implements FileUtil {

	/** The connection the files go over. */
	protected Connection printerConnection;

	protected FileUtilA(Connection printerConnection) {
		this.printerConnection = printerConnection;
	}

	@Override
	public void sendFileContents(String filePath) throws ConnectionException {
		sendFileContents(filePath, new NullProgressMonitor());
	}

	@Override
	public void sendFileContents(String filePath, ProgressMonitor monitor) throws ConnectionException {
		File file = new File(filePath);
		try (FileInputStream in = new FileInputStream(file)) {
			FileUtilities.sendFileContentsInChunks(printerConnection, filePath, monitor, in, (int) file.length());
		} catch (IOException e) {
			throw new ConnectionException(e.getMessage(), e);
		}
	}

	/**
	 * @param dirResult the printer's answer to its directory command
	 * @return the files it lists
	 * @throws ZebraIllegalArgumentException if the answer cannot be read
	 */
	public abstract PrinterFilePropertiesList extractFilePropertiesFromDirResult(String dirResult) throws ZebraIllegalArgumentException;
}
