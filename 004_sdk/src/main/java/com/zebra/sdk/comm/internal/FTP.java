package com.zebra.sdk.comm.internal;

import com.zebra.sdk.comm.ConnectionException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Internal use only.
 * <p>
 * Fetches files from a printer's FTP server and uploads files to a mirror server (commons-net), in
 * binary passive mode.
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
		FTPClient client = login();
		try {
			ByteArrayOutputStream contents = new ByteArrayOutputStream();
			if (!client.retrieveFile(fileName, contents)) {
				throw new ConnectionException("Could not fetch " + fileName + " over FTP: " + client.getReplyString());
			}
			return contents.toByteArray();
		} catch (IOException e) {
			throw new ConnectionException("FTP to " + host + " failed: " + e.getMessage(), e);
		} finally {
			disconnect(client);
		}
	}

	/**
	 * @param directory the directory on the server
	 * @param fileName the name of the file in it
	 * @param contents the file's contents
	 * @throws ConnectionException if the server cannot be reached or does not take the file
	 */
	public void putFile(String directory, String fileName, byte[] contents) throws ConnectionException {
		putFile(directory, fileName, new ByteArrayInputStream(contents));
	}

	/**
	 * @param directory the directory on the server
	 * @param fileName the name of the file in it
	 * @param contents the file's contents, read to its end
	 * @throws ConnectionException if the server cannot be reached or does not take the file
	 */
	public void putFile(String directory, String fileName, InputStream contents) throws ConnectionException {
		putFiles(Collections.singletonList(new FtpFileHolder(directory, fileName, contents)));
	}

	/**
	 * Uploads the files in one session.
	 * @param files the files, each with its directory
	 * @throws ConnectionException if the server cannot be reached or does not take a file
	 */
	public void putFiles(List<FtpFileHolder> files) throws ConnectionException {
		FTPClient client = login();
		try {
			for (FtpFileHolder file : files) {
				String path = file.directory + "/" + file.fileName;
				if (!client.storeFile(path, file.contents)) {
					throw new ConnectionException("Could not store " + path + " over FTP: " + client.getReplyString());
				}
			}
		} catch (IOException e) {
			throw new ConnectionException("FTP to " + host + " failed: " + e.getMessage(), e);
		} finally {
			disconnect(client);
		}
	}

	/**
	 * Empties directories on the server; the directories themselves stay.
	 * @param directories the directories to empty; ones that do not exist are skipped
	 * @throws ConnectionException if the server cannot be reached or refuses a deletion
	 */
	public void deleteAllFilesAndSubDirectories(List<String> directories) throws ConnectionException {
		FTPClient client = login();
		try {
			for (String directory : directories) {
				emptyDirectory(client, directory);
			}
		} catch (IOException e) {
			throw new ConnectionException("FTP to " + host + " failed: " + e.getMessage(), e);
		} finally {
			disconnect(client);
		}
	}

	private void emptyDirectory(FTPClient client, String directory) throws IOException, ConnectionException {
		for (FTPFile entry : client.listFiles(directory)) {
			String path = directory + "/" + entry.getName();
			if (entry.getName().equals(".") || entry.getName().equals("..")) {
				continue;
			}
			if (entry.isDirectory()) {
				emptyDirectory(client, path);
				if (!client.removeDirectory(path)) {
					throw new ConnectionException("Could not delete " + path + " over FTP: " + client.getReplyString());
				}
			} else if (!client.deleteFile(path)) {
				throw new ConnectionException("Could not delete " + path + " over FTP: " + client.getReplyString());
			}
		}
	}

	private FTPClient login() throws ConnectionException {
		FTPClient client = new FTPClient();
		try {
			client.connect(host, Integer.getInteger(PORT_PROPERTY, org.apache.commons.net.ftp.FTP.DEFAULT_PORT));
			if (!FTPReply.isPositiveCompletion(client.getReplyCode()) || !client.login(user, password)) {
				throw new ConnectionException("FTP login to " + host + " failed: " + client.getReplyString());
			}
			client.enterLocalPassiveMode();
			client.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);
			return client;
		} catch (IOException e) {
			disconnect(client);
			throw new ConnectionException("FTP to " + host + " failed: " + e.getMessage(), e);
		} catch (ConnectionException e) {
			disconnect(client);
			throw e;
		}
	}

	private static void disconnect(FTPClient client) {
		if (client.isConnected()) {
			try {
				client.disconnect();
			} catch (IOException e) {
				// What was done, or the error already thrown, is what the caller needs.
			}
		}
	}
}
