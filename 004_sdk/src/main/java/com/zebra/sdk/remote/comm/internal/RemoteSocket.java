package com.zebra.sdk.remote.comm.internal;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.internal.ZebraSocket;
import com.zebra.sdk.util.internal.Sleeper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.rmi.NotBoundException;
import java.rmi.registry.LocateRegistry;
import java.util.Arrays;

/**
 * Internal use only.
 * <p>
 * The byte pipe of the remote connections: it reaches a printer's main socket, or a channel it
 * opens, through the web portal over RMI. The portal is looked up in the RMI registry that the
 * system property <code>java.naming.provider.url</code> names (the web app sets it so in its own
 * JVM), by default <code>rmi://localhost:11995</code>.
 */
public class RemoteSocket implements ZebraSocket {

	/** Where the web app's RMI registry is when <code>java.naming.provider.url</code> is not set. */
	public static final String DEFAULT_PROVIDER_URL = "rmi://localhost:11995";

	/** How often a waiting read asks the portal for bytes, in milliseconds. */
	private static final int POLL_INTERVAL_MS = 10;

	private final String serialNumber;
	private final String channelName;
	private WebSocketPortalI portal;
	private String channelId;
	private int readTimeout = 0;

	/** Bytes fetched from the portal and not yet read. */
	private byte[] fetched = new byte[0];
	private int fetchedPosition = 0;

	/**
	 * @param serialNumber the printer's serial number
	 * @param channelName the name of a channel to open, or null for the printer's main socket
	 */
	public RemoteSocket(String serialNumber, String channelName) {
		this.serialNumber = serialNumber;
		this.channelName = channelName;
	}

	/**
	 * @return the portal, looked up in the registry that <code>java.naming.provider.url</code> names
	 * @throws IOException if the registry or the portal cannot be reached
	 */
	public static WebSocketPortalI lookupPortal() throws IOException {
		URI url = URI.create(System.getProperty("java.naming.provider.url", DEFAULT_PROVIDER_URL));
		int port = url.getPort() < 0 ? URI.create(DEFAULT_PROVIDER_URL).getPort() : url.getPort();
		try {
			return (WebSocketPortalI) LocateRegistry.getRegistry(url.getHost(), port).lookup(WebSocketPortalI.RMI_NAME);
		} catch (NotBoundException e) {
			throw new IOException("No web portal is bound at " + url, e);
		}
	}

	/**
	 * Finds the portal, and makes sure the printer is connected to it or opens the channel.
	 */
	@Override
	public void connect() throws IOException {
		portal = lookupPortal();
		try {
			if (channelName == null) {
				portal.getBytesAvailable(serialNumber, null);
			} else {
				channelId = portal.openChannel(serialNumber, channelName);
			}
		} catch (ConnectionException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return new InputStream() {
			@Override
			public int available() throws IOException {
				try {
					return fetched.length - fetchedPosition + portal.getBytesAvailable(serialNumber, channelName);
				} catch (ConnectionException e) {
					throw new IOException(e.getMessage(), e);
				}
			}

			@Override
			public int read() throws IOException {
				byte[] one = new byte[1];
				return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
			}

			@Override
			public int read(byte[] buffer, int offset, int length) throws IOException {
				if (length == 0) {
					return 0;
				}
				long deadline = System.currentTimeMillis() + readTimeout;
				while (fetchedPosition == fetched.length) {
					try {
						fetched = portal.read(serialNumber, channelName);
						fetchedPosition = 0;
					} catch (ConnectionException e) {
						throw new IOException(e.getMessage(), e);
					}
					if (fetched.length == 0) {
						if (readTimeout > 0 && System.currentTimeMillis() >= deadline) {
							throw new IOException("Read timed out");
						}
						Sleeper.sleep(POLL_INTERVAL_MS);
					}
				}
				int n = Math.min(length, fetched.length - fetchedPosition);
				System.arraycopy(fetched, fetchedPosition, buffer, offset, n);
				fetchedPosition += n;
				return n;
			}
		};
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		return new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				write(new byte[] { (byte) b }, 0, 1);
			}

			@Override
			public void write(byte[] data, int offset, int length) throws IOException {
				try {
					portal.write(serialNumber, channelName, Arrays.copyOfRange(data, offset, offset + length));
				} catch (ConnectionException e) {
					throw new IOException(e.getMessage(), e);
				}
			}
		};
	}

	@Override
	public void setReadTimeout(int timeoutMs) {
		readTimeout = timeoutMs;
	}

	/**
	 * Closes the channel this socket opened; the printer's main socket stays with the portal.
	 */
	@Override
	public void close() throws IOException {
		if (channelId != null) {
			portal.closeChannel(serialNumber, channelId);
			channelId = null;
		}
	}
}
