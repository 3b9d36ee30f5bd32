package com.zebra.servlet.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionBuilder;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.portal.WebSocketPortalImpl;
import com.zebra.sdk.portal.websocket.connection.ZebraWebSocketConnection;
import com.zebra.sdk.printer.PrinterAlert;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.ZebraPrinterLinkOs;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;
import com.zebra.sdk.remote.comm.AlertMonitorI;
import com.zebra.sdk.remote.comm.RemoteConnection;
import com.zebra.sdk.remote.comm.internal.RemoteSocket;
import com.zebra.sdk.remote.comm.internal.WebSocketPortalI;
import com.zebra.sdk.remote.discovery.ConnectionHandlerI;
import com.zebra.sdk.settings.AlertCondition;
import com.zebra.sdk.stubs.WebSocketPrinterStandIn;
import com.zebra.servlet.controller.SlimDiscoPrinter;
import com.zebra.servlet.controller.ZebraWsWelcomeController;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.rmi.server.UnicastRemoteObject;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.websocket.WsOutbound;
import org.apache.coyote.http11.upgrade.UpgradeOutbound;
import org.apache.coyote.http11.upgrade.UpgradeProcessor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigUtils;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.GenericWebApplicationContext;

/**
 * The web app's jobs without the container: the context listener exports the portal over RMI as
 * web.xml starts it; stand-in printers talk to the portal the way the servlet passes their
 * messages on; SDK clients use the remote connections.
 */
public class WebPortalTest {

	private final Map<String, Object> attributes = new HashMap<String, Object>();
	private ServletContext servletContext;
	private GenericWebApplicationContext spring;
	private ZebraTomcatContextListener listener;
	private WebSocketPortalImpl portal;
	private final List<Integer> closeCodes = Collections.synchronizedList(new ArrayList<Integer>());

	@Before
	public void startWebApp() throws Exception {
		final String rmiPort;
		try (ServerSocket free = new ServerSocket(0)) {
			rmiPort = String.valueOf(free.getLocalPort());
		}
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		servletContext = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ServletContext.class}, (proxy, method, args) -> {
			switch (method.getName()) {
			case "getAttribute": return attributes.get(args[0]);
			case "setAttribute": return attributes.put((String) args[0], args[1]);
			case "getInitParameter": return "ZebraRmiServerPort".equals(args[0]) ? rmiPort : null;
			default: return method.getReturnType() == java.util.Enumeration.class ? Collections.emptyEnumeration() : null;
			}
		});
		spring = new GenericWebApplicationContext(servletContext);
		spring.registerBean("webPortal", WebSocketPortalImpl.class);
		// As the dispatcher's component scan does: the controller's fields are autowired.
		AnnotationConfigUtils.registerAnnotationConfigProcessors(spring);
		spring.registerBean(ZebraWsWelcomeController.class);
		spring.refresh();
		attributes.put(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, spring);
		listener = new ZebraTomcatContextListener();
		listener.contextInitialized(new ServletContextEvent(servletContext));
		portal = (WebSocketPortalImpl) spring.getBean("webPortal");
	}

	@After
	public void stopWebApp() {
		if (listener != null) {
			listener.contextDestroyed(new ServletContextEvent(servletContext));
		}
		spring.close();
	}

	/** A stand-in printer whose sockets are the portal's connections, as the servlet makes them. */
	private class InProcessPrinter extends WebSocketPrinterStandIn {
		ZebraWebSocketConnection mainSocket;

		InProcessPrinter(String serialNumber) throws Exception {
			super(serialNumber);
			start(openLink(true));
		}

		@Override
		protected Link openLink(boolean main) {
			final Link[] link = new Link[1];
			final ZebraWebSocketConnection socket = new ZebraWebSocketConnection() {
				@Override
				public void write(byte[] buf, int off, int len) {
					received(link[0], Arrays.copyOfRange(buf, off, off + len));
				}

				@Override
				public void ping(ByteBuffer ping) {
				}

				@Override
				public void close(int code, ByteBuffer dataBuffer) {
					closeCodes.add(code);
					setSentCloseCode(true);
				}
			};
			link[0] = (message, asText) -> portal.handleMessage(socket, message);
			if (main) {
				mainSocket = socket;
			}
			return link[0];
		}
	}

	private Set<String> printerTable() {
		@SuppressWarnings("unchecked")
		Set<SlimDiscoPrinter> rows = (Set<SlimDiscoPrinter>) spring.getBean(ZebraWsWelcomeController.class).get().getModel().get("connectedPrinters");
		Set<String> serials = new TreeSet<String>();
		for (SlimDiscoPrinter row : rows) {
			serials.add(row.getSerialNumber() + "@" + row.getAddress());
		}
		return serials;
	}

	private static String text(byte[] bytes) {
		return new String(bytes, StandardCharsets.UTF_8);
	}

	@Test
	public void connectedPrintersAreListedUntilTheyDisconnect() throws Exception {
		InProcessPrinter first = new InProcessPrinter("SN0001");
		new InProcessPrinter("SN0002");
		assertEquals(new TreeSet<String>(Arrays.asList("SN0001@127.0.0.1", "SN0002@127.0.0.1")), printerTable());

		// What the servlet does when a printer closes its socket.
		portal.removeAndCloseWebSocketChannel(first.mainSocket);
		assertEquals(Collections.singleton("SN0002@127.0.0.1"), printerTable());
	}

	@Test
	public void sdkClientReachesAPrinterBySerialNumberAndOpensAChannel() throws Exception {
		new InProcessPrinter("SN0001");
		Connection connection = ConnectionBuilder.build("REMOTE:SN0001");
		connection.open();
		try {
			connection.write("! U1 setvar \"ezpl.media_type\" \"continuous\"\r\n".getBytes(StandardCharsets.UTF_8));
			assertEquals("\"continuous\"", text(connection.sendAndWaitForResponse("! U1 getvar \"ezpl.media_type\"\r\n".getBytes(StandardCharsets.UTF_8), 2000, 200, null)));
		} finally {
			connection.close();
		}

		Connection status = ConnectionBuilder.build("REMOTE_STATUS:SN0001");
		status.open();
		assertEquals("\"continuous\"", text(status.sendAndWaitForResponse("! U1 getvar \"ezpl.media_type\"\r\n".getBytes(StandardCharsets.UTF_8), 2000, 200, null)));
		status.close();
		assertEquals(Collections.singletonList(1000), closeCodes);
	}

	@Test
	public void linkOsPrinterSettingsWorkOverARemoteConnection() throws Exception {
		new InProcessPrinter("SN0001");
		Connection connection = ConnectionBuilder.build("REMOTE:SN0001");
		try {
			ZebraPrinterLinkOs printer = ZebraPrinterFactory.createLinkOsPrinter(ZebraPrinterFactory.getInstance(connection));
			printer.setSetting("print.tone", "20.0");
			assertEquals("20.0", printer.getSettingValue("print.tone"));
		} finally {
			connection.close();
		}
	}

	@Test
	public void unknownPrintersAndClosedChannelsGiveConnectionExceptions() throws Exception {
		try {
			ConnectionBuilder.build("REMOTE:NOSUCHPRINTER").open();
			fail("opened a connection to a printer that is not connected");
		} catch (ConnectionException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains("NOSUCHPRINTER is not an active device"));
		}
		new InProcessPrinter("SN0001");
		WebSocketPortalI remotePortal = RemoteSocket.lookupPortal();
		String channelId = remotePortal.openChannel("SN0001", "mine");
		remotePortal.closeChannel("SN0001", channelId);
		for (String serial : new String[] {"SN0001", "NOSUCHPRINTER"}) {
			try {
				remotePortal.write(serial, "mine", new byte[] {'~'});
				fail("wrote to a closed channel of " + serial);
			} catch (ConnectionException expected) {
				assertEquals("Printer " + serial + " has no open channel mine", expected.getMessage());
			}
		}
	}

	static class Monitor implements AlertMonitorI, ConnectionHandlerI {
		final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

		@Override
		public void receivedAlert(PrinterAlert alert) {
			calls.add(alert.getCondition() + " " + alert.getSgdName() + "=" + alert.getSgdValue());
		}

		@Override
		public void receivedAlert(PrinterAlert alert, String serialNumber) {
			calls.add(serialNumber + ": " + alert.getCondition());
		}

		@Override
		public void removeAlertHandler() throws java.rmi.NoSuchObjectException {
			calls.add("removeAlertHandler");
			UnicastRemoteObject.unexportObject(this, true);
		}

		@Override
		public void printerConnected(DiscoveredPrinter printer) {
			calls.add("connected " + printer.getDiscoveryDataMap().get("SERIAL_NUMBER"));
		}

		@Override
		public void printerDisconnected(DiscoveredPrinter printer) {
		}

		@Override
		public void removeConnectionHandler() {
			calls.add("removeConnectionHandler");
		}
	}

	@Test
	public void alertsReachTheMonitorsOfTheirConditionOnly() throws Exception {
		new InProcessPrinter("SN0001");
		RemoteConnection connection = new RemoteConnection("SN0001");
		Monitor settings = new Monitor();
		Monitor paper = new Monitor();
		connection.addAlertMonitor(settings, EnumSet.of(AlertCondition.SGD_SET));
		connection.addAlertMonitor(paper, EnumSet.of(AlertCondition.PAPER_OUT));
		connection.open();
		connection.write("! U1 setvar \"device.friendly_name\" \"shelf 3\"\r\n".getBytes(StandardCharsets.UTF_8));
		connection.close();

		assertEquals(Arrays.asList("SGD SET device.friendly_name=shelf 3"), settings.calls);
		assertEquals(Collections.emptyList(), paper.calls);
	}

	@Test
	public void shutdownClosesThePrintersAndCallsTheClientsRemoveMethods() throws Exception {
		Monitor client = new Monitor();
		UnicastRemoteObject.exportObject(client, 0);
		WebSocketPortalI remotePortal = RemoteSocket.lookupPortal();
		remotePortal.addConnectionHandler(client);
		remotePortal.addAlertMonitor("SN0001", client, EnumSet.of(AlertCondition.ALL_MESSAGES));
		new InProcessPrinter("SN0001");

		portal.cleanup();
		listener.contextDestroyed(new ServletContextEvent(servletContext));
		listener = null;

		assertEquals(Arrays.asList("connected SN0001", "removeConnectionHandler", "removeAlertHandler"), client.calls);
		assertEquals(Collections.singletonList(1001), closeCodes);
		assertTrue(portal.getConnectedPrinters().isEmpty());
	}

	@Test
	public void theServletSendsTheBytesFromTheWriteOffset() throws Exception {
		final ZebraWebSocketConnection[] printer = new ZebraWebSocketConnection[1];
		ZebraWsServlet servlet = new ZebraWsServlet();
		servlet.webSocketPortal = new WebSocketPortalImpl() {
			@Override
			public void handleMessage(ZebraWebSocketConnection conn, byte[] message) {
				printer[0] = conn;
			}
		};
		ZebraWsServlet.ZebraTomcatWebService service = servlet.new ZebraTomcatWebService();
		final ByteArrayOutputStream wire = new ByteArrayOutputStream();
		UpgradeProcessor<Object> socket = new UpgradeProcessor<Object>(service) {
			@Override
			public void flush() {
			}

			@Override
			public void write(int b) {
				wire.write(b);
			}

			@Override
			public void write(byte[] b, int off, int len) {
				wire.write(b, off, len);
			}

			@Override
			public int read() {
				return -1;
			}

			@Override
			public int read(boolean block, byte[] bytes, int off, int len) {
				return -1;
			}
		};
		service.onOpen(new WsOutbound(new UpgradeOutbound(socket), service));
		service.onBinaryMessage(ByteBuffer.wrap(new byte[] {1}));

		printer[0].write("0123456789".getBytes(StandardCharsets.US_ASCII), 5, 3);
		// One unmasked binary frame of 3 bytes.
		assertEquals("\u0082\u0003567", wire.toString("ISO-8859-1"));
	}

	@Test
	public void printersWithoutCertificateOrWithAnotherSubprotocolAreRefused() throws Exception {
		ZebraWsServlet servlet = new ZebraWsServlet();
		Object[][] refused = {
				{null, "v1.weblink.zebra.com", HttpServletResponse.SC_UNAUTHORIZED},
				{new X509Certificate[0], "v2.other", null},
				{new X509Certificate[0], "v1.weblink.zebra.com, v2.other", null}};
		for (final Object[] printer : refused) {
			final List<Object> answers = new ArrayList<Object>();
			HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> {
				switch (method.getName()) {
				case "isSecure": return true;
				case "getAttribute": return printer[0];
				case "getHeader": return "Sec-WebSocket-Protocol".equals(args[0]) ? printer[1] : null;
				default: throw new AssertionError("the upgrade went on: " + method.getName());
				}
			});
			HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {HttpServletResponse.class}, (proxy, method, args) -> {
				answers.add(method.getName().equals("sendError") ? args[0] : method.getName());
				return null;
			});
			servlet.doGet(request, response);
			assertEquals(printer[2] == null ? Collections.emptyList() : Collections.singletonList(printer[2]), answers);
		}
	}
}
