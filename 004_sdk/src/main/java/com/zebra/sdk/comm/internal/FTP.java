package com.zebra.sdk.comm.internal;

import com.zebra.sdk.comm.ConnectionException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Internal use only.
 * <p>
 * Fetches files from a printer's FTP server (commons-net), in binary passive mode.
 */
public class FTP {

	/**
	 * The system property that gives the FTP port of printers and mirror servers when it is not
	 * the standard one (21): the address comes from the printer's connection, the port from here.
	 */
	public static final String PORT_PROPERTY = "com.zebra.sdk.ftp.port";

	private final String host;
	private final String user;
	private final String password;

	/**
	 * @param host the printer's address
	 * @param user the user name, or null for anonymous
	 * @param password the password, or null for none
	 */
	public FTP(String host, String user, String password) {
		this.host = host;
		this.user = user == null ? "anonymous" : user;
		this.password = password == null ? "" : password;
	}

	/**
	 * @param fileName the file on the printer
	 * @return its contents
	 * @throws ConnectionException if the server cannot be reached or has no such file
	 */
	public byte[] getFile(String fileName) throws ConnectionException {
		FTPClient client = new FTPClient();
		try {
			client.connect(host, Integer.getInteger(PORT_PROPERTY, org.apache.commons.net.ftp.FTP.DEFAULT_PORT));
			if (!FTPReply.isPositiveCompletion(client.getReplyCode()) || !client.login(user, password)) {
				throw new ConnectionException("FTP login to " + host + " failed: " + client.getReplyString());
			}
			client.enterLocalPassiveMode();
			client.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);
			ByteArrayOutputStream contents = new ByteArrayOutputStream();
			if (!client.retrieveFile(fileName, contents)) {
				throw new ConnectionException("Could not fetch " + fileName + " over FTP: " + client.getReplyString());
			}
			return contents.toByteArray();
		} catch (IOException e) {
			throw new ConnectionException("FTP to " + host + " failed: " + e.getMessage(), e);
		} finally {
			if (client.isConnected()) {
				try {
					client.disconnect();
				} catch (IOException e) {
					// The file, or the error above, is what the caller needs.
				}
			}
		}
	}
}
