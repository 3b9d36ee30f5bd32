/*
 * STAND-IN, test code only: a printer that keeps a websocket to the web portal (002_zebra), for
 * running the portal without a printer. It connects over wss to 127.0.0.1 with a client
 * certificate and the subprotocol the portal's servlet checks, sends its discovery packet first,
 * answers what the portal sends it through a LabelPrinterStandIn's own command handling, opens
 * the channels the portal asks for, and sends an alert when a setting changes.
 */
package com.zebra.sdk.stubs;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class WebSocketPrinterStandIn {

	/** The subprotocol the portal's servlet accepts. */
	public static final String SUBPROTOCOL = "v1.weblink.zebra.com";

	/** One socket to the portal, as the printer sees it. */
	public interface Link {
		void send(byte[] message, boolean asText) throws IOException;
	}

	private final String serialNumber;
	/** Answers what the portal sends. */
	private final LabelPrinterStandIn printer;
	private Link mainLink;

	/** Messages are handled one at a time, off the websocket's own threads. */
	private final ExecutorService worker = Executors.newSingleThreadExecutor();

	private URI portalUri;
	private SSLContext sslContext;
	private final CountDownLatch mainClosed = new CountDownLatch(1);

	/**
	 * @param serialNumber the serial number the printer gives in its discovery packet; its answers
	 *        are those of a Link-OS {@link LabelPrinterStandIn}, each setting it changes told with an alert
	 */
	public WebSocketPrinterStandIn(String serialNumber) {
		this.serialNumber = serialNumber;
		printer = new LabelPrinterStandIn(0, LabelPrinterStandIn.Mode.ZPL_LINK_OS);
		printer.setSerialNumber(serialNumber);
		printer.setSettingListener(this::sendSettingAlert);
	}

	/**
	 * Connects to the portal and identifies the printer.
	 * @param portalUri e.g. wss://127.0.0.1:8443/zebra/ws
	 * @param sslContext holds the printer's client certificate and trusts the portal's
	 */
	public void connect(URI portalUri, SSLContext sslContext) throws IOException {
		this.portalUri = portalUri;
		this.sslContext = sslContext;
		start(openLink(true));
	}

	/** Sends the discovery packet on <code>link</code>, which becomes the printer's main socket. */
	public void start(Link link) throws IOException {
		mainLink = link;
		mainLink.send(discoveryPacket(serialNumber, "Stand-in Label Printer", "127.0.0.1"), false);
	}

	/**
	 * Opens one more socket to the portal; messages arriving on it go to {@link #received}.
	 * Tests without a websocket override it.
	 */
	protected Link openLink(final boolean main) throws IOException {
		final Link[] link = new Link[1];
		WebSocket.Listener listener = new WebSocket.Listener() {
			private final ByteArrayOutputStream message = new ByteArrayOutputStream();

			@Override
			public CompletionStage<?> onBinary(WebSocket webSocket, ByteBuffer data, boolean last) {
				byte[] bytes = new byte[data.remaining()];
				data.get(bytes);
				message.write(bytes, 0, bytes.length);
				if (last) {
					final byte[] whole = message.toByteArray();
					message.reset();
					worker.execute(() -> received(link[0], whole));
				}
				webSocket.request(1);
				return null;
			}

			@Override
			public CompletionStage<?> onClose(WebSocket webSocket, int statusCode, String reason) {
				if (main) {
					mainClosed.countDown();
				}
				return null;
			}

			@Override
			public void onError(WebSocket webSocket, Throwable error) {
				if (main) {
					mainClosed.countDown();
				}
			}
		};
		final WebSocket webSocket = HttpClient.newBuilder().sslContext(sslContext).build().newWebSocketBuilder()
				.subprotocols(SUBPROTOCOL).buildAsync(portalUri, listener).join();
		link[0] = new Link() {
			@Override
			public synchronized void send(byte[] message, boolean asText) {
				if (asText) {
					webSocket.sendText(new String(message, StandardCharsets.UTF_8), true).join();
				} else {
					webSocket.sendBinary(ByteBuffer.wrap(message), true).join();
				}
			}
		};
		return link[0];
	}

	/**
	 * What the printer does with a message from the portal: opens the channel it asks for, or
	 * answers it on the socket it came on.
	 */
	public void received(Link link, byte[] message) {
		try {
			String text = new String(message, StandardCharsets.UTF_8);
			if (text.startsWith("{\"open_channel\"")) {
				JsonObject request = JsonParser.parseString(text).getAsJsonObject().getAsJsonObject("open_channel");
				request.addProperty("unique_id", serialNumber);
				JsonObject hello = new JsonObject();
				hello.add("channel", request);
				openLink(false).send(hello.toString().getBytes(StandardCharsets.UTF_8), true);
				return;
			}
			byte[] answer = printer.answer(message);
			if (answer.length > 0) {
				link.send(answer, false);
			}
		} catch (IOException | RuntimeException e) {
			System.err.println("Stand-in printer " + serialNumber + ": " + e);
		}
	}

	/** Sends the portal an alert, as a printer does when a setting changes. */
	public void sendSettingAlert(String settingName, String settingValue) {
		JsonObject alert = new JsonObject();
		alert.addProperty("condition", "SGD SET");
		alert.addProperty("type", "ALERT");
		alert.addProperty("unique_id", serialNumber);
		alert.addProperty("time_stamp", String.valueOf(System.currentTimeMillis()));
		alert.addProperty("setting_name", settingName);
		alert.addProperty("setting_value", settingValue);
		JsonObject packet = new JsonObject();
		packet.add("alert", alert);
		try {
			mainLink.send(packet.toString().getBytes(StandardCharsets.UTF_8), true);
		} catch (IOException e) {
			System.err.println("Stand-in printer " + serialNumber + ": alert not sent: " + e);
		}
	}

	/**
	 * @return a version 2 discovery packet of 402 bytes: numbers in network byte order, text
	 *         padded with NUL bytes, as the portal's decoder reads them
	 */
	public static byte[] discoveryPacket(String serialNumber, String productName, String address) {
		byte[] packet = new byte[402];
		packet[3] = 1; // discovery version
		packet[4] = 2; // advanced packet version: JSON port and Link-OS version present
		putText(packet, 8, 5, "ZBR");
		putText(packet, 13, 63, serialNumber.toLowerCase());
		putText(packet, 76, 32, productName);
		putText(packet, 108, 16, "V1.0.0");
		putText(packet, 188, 32, serialNumber);
		String[] ip = address.split("\\.");
		for (int i = 0; i < 4; i++) {
			packet[332 + i] = (byte) Integer.parseInt(ip[i]);
		}
		packet[344] = (byte) (9100 >> 8);
		packet[345] = (byte) (9100 & 0xFF);
		packet[351] = 1; // primary language ZPL
		packet[400] = 6; // Link-OS version 6.3
		packet[401] = 3;
		return packet;
	}

	private static void putText(byte[] packet, int offset, int size, String text) {
		byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(bytes, 0, packet, offset, Math.min(size, bytes.length));
	}

	/** @return a TLS context with the client key of <code>keyStore</code>, trusting <code>trustStore</code> */
	public static SSLContext sslContext(String keyStore, String trustStore, char[] password) throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			keys.load(in, password);
		}
		KeyStore trusted = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(trustStore)) {
			trusted.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trusted);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		return context;
	}

	/**
	 * Runs the stand-in until the portal closes its socket.
	 * Arguments: portal URI (wss://127.0.0.1:8443/zebra/ws), serial number, keys directory
	 * (target/webapp-keys, with printer.p12 and printer-trust.p12, password changeit).
	 */
	public static void main(String[] args) throws Exception {
		if (!URI.create(args[0]).getHost().startsWith("127.")) {
			throw new IllegalArgumentException("The stand-in connects to 127.0.0.x only");
		}
		WebSocketPrinterStandIn printer = new WebSocketPrinterStandIn(args[1]);
		char[] password = "changeit".toCharArray();
		printer.connect(URI.create(args[0]), sslContext(args[2] + "/printer.p12", args[2] + "/printer-trust.p12", password));
		System.out.println("Stand-in printer " + args[1] + " connected to " + args[0]);
		printer.mainClosed.await();
		System.out.println("Stand-in printer " + args[1] + ": the portal closed the connection");
		printer.worker.shutdown();
	}
}
