package com.zebra.sdk.comm;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * A TCP listener on 127.0.0.1 for connection tests: it takes one client, records what the client
 * sends, and answers the first bytes it gets with the given pieces, <code>gapMs</code> apart. It
 * keeps the client open until the client closes, so answers end by content or by time, not by
 * end of stream.
 */
public class LoopbackListener implements Closeable {

	private final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();
	private final Thread thread;

	public LoopbackListener(final int gapMs, final String... replyPieces) throws IOException {
		server.setSoTimeout(5000);
		thread = new Thread(() -> {
			try (Socket client = server.accept()) {
				client.setSoTimeout(5000);
				InputStream in = client.getInputStream();
				byte[] buffer = new byte[4096];
				int n = in.read(buffer);
				for (int i = 0; n > 0 && i < replyPieces.length; i++) {
					if (i > 0) {
						Thread.sleep(gapMs);
					}
					client.getOutputStream().write(replyPieces[i].getBytes(StandardCharsets.UTF_8));
					client.getOutputStream().flush();
				}
				while (n > 0) {
					synchronized (received) {
						received.write(buffer, 0, n);
					}
					n = in.read(buffer);
				}
			} catch (SocketTimeoutException | InterruptedException e) {
				// The bounded wait is over; the test sees what came.
			} catch (IOException e) {
				// The client went away.
			}
		});
		thread.start();
	}

	public int port() {
		return server.getLocalPort();
	}

	/**
	 * @return what the client sent, once it has closed its end
	 */
	public String received() throws InterruptedException {
		thread.join(6000);
		synchronized (received) {
			return new String(received.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * @return a port on 127.0.0.1 that nothing listens on
	 */
	public static int closedPort() throws IOException {
		try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return probe.getLocalPort();
		}
	}

	@Override
	public void close() throws IOException {
		server.close();
	}
}
