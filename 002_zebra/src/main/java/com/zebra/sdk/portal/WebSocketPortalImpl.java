package com.zebra.sdk.portal;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.portal.websocket.alert.AlertCallbackTable;
import com.zebra.sdk.portal.websocket.alert.AlertJsonPacket;
import com.zebra.sdk.portal.websocket.connection.ZebraWebSocketConnection;
import com.zebra.sdk.portal.websocket.manager.ActiveDeviceManager;
import com.zebra.sdk.portal.websocket.manager.RemoteChannelManager;
import com.zebra.sdk.printer.PrinterAlert;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;
import com.zebra.sdk.printer.discovery.internal.DiscoveryPacketDecodeException;
import com.zebra.sdk.printer.discovery.internal.DiscoveryPacketDecoderAdvanced;
import com.zebra.sdk.remote.comm.AlertMonitorI;
import com.zebra.sdk.remote.comm.internal.WebSocketPortalI;
import com.zebra.sdk.remote.discovery.ConnectionHandlerI;
import com.zebra.sdk.settings.AlertCondition;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The hub between printers on the websocket and SDK programs on RMI (the Spring bean "webPortal").
 * <p>
 * Messages from a printer, text or binary alike:
 * <ul>
 * <li>the first message of a printer's main socket is its binary discovery packet;</li>
 * <li>the first message of a channel socket is <code>{"channel":{"unique_id":serial,"channel_id":id,"channel_name":name}}</code>,
 * answering the portal's <code>{"open_channel":{"channel_id":id,"channel_name":name}}</code>
 * sent on the main socket;</li>
 * <li><code>{"alert":{...}}</code> is an alert (the keys of {@link AlertJsonPacket});</li>
 * <li>anything else is the printer's answer, kept for the SDK to read.</li>
 * </ul>
 * It is exported to RMI by the context listener, so it does not extend UnicastRemoteObject.
 */
public class WebSocketPortalImpl implements WebSocketPortalI {

	protected final Log logger = LogFactory.getLog(getClass());

	/** How long {@link #openChannel(String, String)} waits for the printer's new socket. */
	private static final long CHANNEL_OPEN_TIMEOUT_MS = 10000;

	/** How often the printers' sockets are pinged, so that idle ones are not dropped on the way. */
	private static final long PING_INTERVAL_MS = 30000;

	/** WebSocket close codes (RFC 6455). */
	private static final int CLOSE_NORMAL = 1000, CLOSE_GOING_AWAY = 1001, CLOSE_POLICY_VIOLATION = 1008;

	/** SDK programs told of printers that connect and leave. */
	public Collection<ConnectionHandlerI> connectionHandlers = new CopyOnWriteArrayList<ConnectionHandlerI>();

	/** The alert monitors of SDK programs, by printer serial number. */
	public Map<String, AlertCallbackTable> alertCallbackMap = new ConcurrentHashMap<String, AlertCallbackTable>();

	private final ActiveDeviceManager activeDeviceManager = new ActiveDeviceManager();
	private final RemoteChannelManager remoteChannelManager = new RemoteChannelManager();

	/** Ids of the channels asked of printers whose sockets have not come yet. */
	private final Set<String> pendingChannelIds = new HashSet<String>();

	private final Gson gson = new Gson();

	private final Timer keepAlive = new Timer("printer keep-alive", true);

	/**
	 * Creates the portal, with no printer yet; the printers' sockets are pinged from now on.
	 */
	public WebSocketPortalImpl() {
		keepAlive.schedule(new TimerTask() {
			@Override
			public void run() {
				for (ZebraWebSocketConnection conn : activeDeviceManager.getDeviceConnections()) {
					try {
						conn.ping(ByteBuffer.allocate(0));
					} catch (IOException e) {
						logger.debug("Ping of printer " + conn.getSerialNumber() + " failed: " + e.getMessage());
					}
				}
			}
		}, PING_INTERVAL_MS, PING_INTERVAL_MS);
	}

	/** The JSON messages of the portal and the printers; one field is set. */
	static class PortalJsonPacket {
		@SerializedName("alert")
		AlertJsonPacket alert;
		@SerializedName("channel")
		ChannelJsonPacket channel;
		@SerializedName("open_channel")
		ChannelJsonPacket openChannel;
	}

	static class ChannelJsonPacket {
		@SerializedName("unique_id")
		String serialNumber;
		@SerializedName("channel_id")
		String channelId;
		@SerializedName("channel_name")
		String channelName;
	}

	/**
	 * Takes a message a printer sent on <code>conn</code>.
	 * @throws IOException if a socket that cannot be identified fails to close
	 */
	public void handleMessage(ZebraWebSocketConnection conn, byte[] message) throws IOException {
		PortalJsonPacket packet = parse(message);
		if (conn.getSerialNumber() == null) {
			if (packet != null && packet.channel != null) {
				addChannel(conn, packet.channel);
			} else {
				addPrinter(conn, message);
			}
		} else if (packet != null && packet.alert != null) {
			passOnAlert(conn.getSerialNumber(), packet.alert);
		} else {
			conn.appendToReadBuffer(message);
		}
	}

	/**
	 * @return the message as a portal JSON packet, or null if it is not one
	 */
	private PortalJsonPacket parse(byte[] message) {
		if (message.length == 0 || message[0] != '{') {
			return null;
		}
		try {
			return gson.fromJson(new String(message, StandardCharsets.UTF_8), PortalJsonPacket.class);
		} catch (JsonParseException e) {
			// JSON a printer answers to an SDK query is no portal packet.
			return null;
		}
	}

	private void addPrinter(ZebraWebSocketConnection conn, byte[] discoveryPacket) throws IOException {
		DiscoveredPrinter printer;
		try {
			printer = new DiscoveryPacketDecoderAdvanced(discoveryPacket).getDiscoveredPrinterNetworkAdvanced();
		} catch (DiscoveryPacketDecodeException e) {
			logger.error("Refusing a printer that did not identify itself: " + e.getMessage());
			conn.close(CLOSE_POLICY_VIOLATION, ByteBuffer.allocate(0));
			return;
		}
		conn.setDiscoveryPacket(printer);
		ZebraWebSocketConnection older = activeDeviceManager.putDevice(conn);
		if (older != null && older != conn) {
			closeQuietly(older, CLOSE_NORMAL);
		}
		for (ConnectionHandlerI handler : connectionHandlers) {
			try {
				handler.printerConnected(printer);
			} catch (RemoteException e) {
				logger.error("Failed to tell a connection handler of printer " + conn.getSerialNumber(), e);
			}
		}
	}

	private void addChannel(ZebraWebSocketConnection conn, ChannelJsonPacket hello) throws IOException {
		synchronized (pendingChannelIds) {
			if (hello.serialNumber == null || hello.channelName == null || !pendingChannelIds.remove(hello.channelId)) {
				logger.error("Refusing a channel nobody asked for: " + hello.channelId);
				conn.close(CLOSE_POLICY_VIOLATION, ByteBuffer.allocate(0));
				return;
			}
			conn.setSerialNumber(hello.serialNumber);
			conn.setChannelId(hello.channelId);
			conn.setChannelName(hello.channelName);
			remoteChannelManager.putDevice(conn);
			pendingChannelIds.notifyAll();
		}
	}

	private void passOnAlert(String serialNumber, AlertJsonPacket packet) {
		AlertCondition condition;
		try {
			condition = AlertCondition.createAlertCondition(packet.condition);
		} catch (ZebraIllegalArgumentException e) {
			logger.error("Dropping an alert of printer " + serialNumber + " with unknown condition " + packet.condition);
			return;
		}
		AlertCallbackTable table = alertCallbackMap.get(serialNumber);
		if (table != null) {
			table.gotAlertViaWebSocket(new PrinterAlert(condition, packet.containsSgdData() ? packet.settingName : "",
					packet.settingValue == null ? "" : packet.settingValue));
		}
	}

	/**
	 * Forgets a socket that has ended, and closes it unless the portal closed it already. When it
	 * is a printer's main socket, the printer's channels are closed and the printer leaves.
	 */
	public void removeAndCloseWebSocketChannel(ZebraWebSocketConnection conn) {
		String serial = conn.getSerialNumber();
		if (serial != null && conn.getChannelId() != null) {
			remoteChannelManager.removeChannel(serial, conn.getChannelId());
		} else if (serial != null && activeDeviceManager.getDeviceConnections().contains(conn)) {
			activeDeviceManager.removeDevice(serial);
			closeChannels(serial, CLOSE_NORMAL);
			for (ConnectionHandlerI handler : connectionHandlers) {
				try {
					handler.printerDisconnected(conn.getDiscoveredPrinter());
				} catch (RemoteException e) {
					logger.error("Failed to tell a connection handler that printer " + serial + " left", e);
				}
			}
		}
		if (!conn.sentCloseCode()) {
			closeQuietly(conn, CLOSE_NORMAL);
		}
	}

	/**
	 * Stops the keep-alive pings, closes every printer socket (close code 1001) and forgets them
	 * all; called when the web app stops.
	 */
	public void cleanup() {
		keepAlive.cancel();
		for (ZebraWebSocketConnection conn : activeDeviceManager.getDeviceConnections()) {
			closeChannels(conn.getSerialNumber(), CLOSE_GOING_AWAY);
			closeQuietly(conn, CLOSE_GOING_AWAY);
		}
		activeDeviceManager.clear();
		remoteChannelManager.clear();
	}

	private void closeChannels(String serial, int code) {
		List<ZebraWebSocketConnection> channels = remoteChannelManager.removeDevice(serial);
		if (channels != null) {
			for (ZebraWebSocketConnection channel : new ArrayList<ZebraWebSocketConnection>(channels)) {
				closeQuietly(channel, code);
			}
		}
	}

	private void closeQuietly(ZebraWebSocketConnection conn, int code) {
		try {
			conn.close(code, ByteBuffer.allocate(0));
		} catch (IOException e) {
			// The socket is gone already, which is what closing it was for.
			logger.debug("Closing " + conn + ": " + e.getMessage());
		}
	}

	private ZebraWebSocketConnection getConnection(String serialNumber, String channelName) throws ConnectionException {
		if (channelName == null) {
			return activeDeviceManager.getDevice(serialNumber);
		}
		ZebraWebSocketConnection channel = remoteChannelManager.getChannel(serialNumber, channelName);
		if (channel == null) {
			throw new ConnectionException("Printer " + serialNumber + " has no open channel " + channelName);
		}
		return channel;
	}

	@Override
	public void write(String serialNumber, String channelName, byte[] data) throws ConnectionException {
		try {
			getConnection(serialNumber, channelName).write(data, 0, data.length);
		} catch (IOException e) {
			throw new ConnectionException("Failed to write to printer " + serialNumber + ": " + e.getMessage(), e);
		}
	}

	@Override
	public byte[] read(String serialNumber, String channelName) throws ConnectionException {
		return getConnection(serialNumber, channelName).read();
	}

	@Override
	public int getBytesAvailable(String serialNumber, String channelName) throws ConnectionException {
		return getConnection(serialNumber, channelName).getBytesAvailable();
	}

	@Override
	public String openChannel(String serialNumber, String channelName) throws ConnectionException {
		ChannelJsonPacket request = new ChannelJsonPacket();
		request.channelId = UUID.randomUUID().toString();
		request.channelName = channelName;
		PortalJsonPacket packet = new PortalJsonPacket();
		packet.openChannel = request;
		synchronized (pendingChannelIds) {
			pendingChannelIds.add(request.channelId);
		}
		try {
			write(serialNumber, null, gson.toJson(packet).getBytes(StandardCharsets.UTF_8));
			long deadline = System.currentTimeMillis() + CHANNEL_OPEN_TIMEOUT_MS;
			synchronized (pendingChannelIds) {
				while (pendingChannelIds.contains(request.channelId)) {
					long left = deadline - System.currentTimeMillis();
					if (left <= 0) {
						throw new ConnectionException("Printer " + serialNumber + " did not open channel " + channelName);
					}
					pendingChannelIds.wait(left);
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new ConnectionException("Interrupted while waiting for channel " + channelName);
		} finally {
			synchronized (pendingChannelIds) {
				pendingChannelIds.remove(request.channelId);
			}
		}
		return request.channelId;
	}

	@Override
	public void closeChannel(String serialNumber, String channelId) {
		ZebraWebSocketConnection channel = remoteChannelManager.removeChannel(serialNumber, channelId);
		if (channel != null) {
			closeQuietly(channel, CLOSE_NORMAL);
		}
	}

	@Override
	public Collection<DiscoveredPrinter> getConnectedPrinters() {
		List<DiscoveredPrinter> printers = new ArrayList<DiscoveredPrinter>();
		for (ZebraWebSocketConnection conn : activeDeviceManager.getDeviceConnections()) {
			printers.add(conn.getDiscoveredPrinter());
		}
		return printers;
	}

	@Override
	public void addConnectionHandler(ConnectionHandlerI handler) {
		connectionHandlers.add(handler);
	}

	@Override
	public void removeConnectionHandler(ConnectionHandlerI handler) {
		connectionHandlers.remove(handler);
	}

	@Override
	public void addAlertMonitor(String serialNumber, AlertMonitorI monitor, Set<AlertCondition> conditions) {
		alertCallbackMap.computeIfAbsent(serialNumber, k -> new AlertCallbackTable()).addAlertCallback(monitor, conditions);
	}

	@Override
	public void removeAlertMonitor(String serialNumber, AlertMonitorI monitor, Set<AlertCondition> conditions) {
		AlertCallbackTable table = alertCallbackMap.get(serialNumber);
		if (table != null) {
			table.removeAlertCallback(monitor, conditions);
		}
	}
}
