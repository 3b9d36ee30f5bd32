/*
 * Runs TCP connections against LoopbackListener instances on 127.0.0.1. The listener answers the
 * first bytes a client sends with fixed pieces. Tests build connections through ConnectionBuilder
 * strings or constructors, send commands, and check that answers end at a terminator, at a
 * complete JSON value, after a quiet time, or at a read length. They also check open failures.
 * received() returns only after the client closes, so each test closes the connection before
 * asking what the listener got.
 */
package com.zebra.sdk.comm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zebra.sdk.comm.internal.PrinterCommandImpl;
import com.zebra.sdk.settings.internal.JsonValidator;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class TcpConnectionTest {

	@Test
	public void everyTcpFormReachesTheListenerAndReadsItsAnswer() throws Exception {
		// Four address forms, with and without a prefix and in lower case. Each must reach the
		// same kind of listener.
		for (String form : new String[] {"TCP:127.0.0.1:%d", "127.0.0.1:%d", "tcp:127.0.0.1:%d", "TCP_STATUS:127.0.0.1:%d"}) {
			// A new listener per form, since each one accepts only one client.
			try (LoopbackListener printer = new LoopbackListener(0, "\"ready\"\r\n")) {
				Connection connection = ConnectionBuilder.build(String.format(form, printer.port()));
				connection.open();
				try {
					assertTrue(form, connection.isConnected());
					// A response longer than 300 ms in coming would fail this; the answer arrives
					// at once.
					byte[] answer = new PrinterCommandImpl("! U1 getvar \"device.status\"\r\n").sendAndWaitForResponse(connection, 2000, 300);
					assertEquals(form, "\"ready\"\r\n", text(answer));
				} finally {
					connection.close();
				}
				assertFalse(connection.isConnected());
				// Called after close, so the listener thread has ended and holds every byte sent.
				assertEquals(form, "! U1 getvar \"device.status\"\r\n", printer.received());
			}
		}
	}

	@Test
	public void multichannelWritesToThePrintingChannelAndNeedsTheStatusChannel() throws Exception {
		// The printing listener answers "ok". The status listener answers nothing.
		try (LoopbackListener printing = new LoopbackListener(0, "ok"); LoopbackListener status = new LoopbackListener(0)) {
			Connection connection = ConnectionBuilder.build("TCP_MULTI:127.0.0.1:" + printing.port() + ":" + status.port());
			connection.open();
			try {
				assertTrue(((MultichannelTcpConnection) connection).getPrintingChannel().isConnected());
				// The terminator "ok" ends the wait as soon as it arrives.
				assertEquals("ok", text(connection.sendAndWaitForResponse(bytes("~HS"), 2000, 200, "ok")));
			} finally {
				connection.close();
			}
			assertEquals("~HS", printing.received());
			// The status channel got a connection but no bytes; all data goes to the printing
			// channel.
			assertEquals("", status.received());
		}

		try (LoopbackListener printing = new LoopbackListener(0)) {
			// A status port with no listener must make open fail without leaving the printing
			// channel open.
			MultichannelTcpConnection connection = new MultichannelTcpConnection("127.0.0.1", printing.port(), LoopbackListener.closedPort());
			try {
				connection.open();
				fail("the status channel has no listener");
			} catch (ConnectionException expected) {
				assertFalse(connection.isConnected());
				assertFalse(connection.getPrintingChannel().isConnected());
			}
		}
	}

	@Test
	public void answerEndsAtTerminatorOrCompleteJsonWithoutWaitingForQuiet() throws Exception {
		// The pieces come 100 ms apart, and " trailing" follows the terminator.
		try (LoopbackListener printer = new LoopbackListener(100, "<file>part one ", "part two</file>", " trailing")) {
			Connection connection = open(printer);
			long start = System.currentTimeMillis();
			// With a 3000 ms quiet wait, stopping under 2000 ms proves the terminator ended the
			// read. " trailing" is therefore not in the answer.
			byte[] answer = connection.sendAndWaitForResponse(bytes("^XA^HZO^XZ"), 2000, 3000, "</file>");
			assertEquals("<file>part one part two</file>", text(answer));
			assertTrue("ended at the terminator", System.currentTimeMillis() - start < 2000);
			connection.close();
		}

		// The JSON is split over two pieces. JsonValidator accepts it only once the object is
		// whole.
		try (LoopbackListener printer = new LoopbackListener(100, "{\"device.languages\":", "\"zpl\"}")) {
			Connection connection = open(printer);
			long start = System.currentTimeMillis();
			byte[] answer = connection.sendAndWaitForValidResponse(bytes("{}{\"device.languages\":null}"), 2000, 3000, new JsonValidator());
			assertEquals("{\"device.languages\":\"zpl\"}", text(answer));
			assertTrue("ended once the JSON was whole", System.currentTimeMillis() - start < 2000);
			connection.close();
			assertEquals("{}{\"device.languages\":null}", printer.received());
		}
	}

	@Test
	public void answerWithoutEndMarkEndsWhenQuietAndNoAnswerIsEmpty() throws Exception {
		// With no terminator, the answer ends on quiet. 400 ms is longer than the 100 ms gap, so
		// both "A" and "B" arrive.
		try (LoopbackListener printer = new LoopbackListener(100, "A", "B")) {
			Connection connection = open(printer);
			assertEquals("AB", text(connection.sendAndWaitForResponse(bytes("?"), 2000, 400, null)));
			connection.close();
		}
		try (LoopbackListener printer = new LoopbackListener(0)) {
			Connection connection = open(printer);
			long start = System.currentTimeMillis();
			// With no answer, the call returns an empty array, not null.
			assertArrayEquals(new byte[0], connection.sendAndWaitForValidResponse(bytes("?"), 300, 300, new JsonValidator()));
			long waited = System.currentTimeMillis() - start;
			// It gives up after about 300 ms.
			assertTrue("waited " + waited, waited >= 300 && waited < 2000);
			connection.close();
		}
	}

	@Test
	public void cardReadFillsTheLengthExceptForZxpAndGivesNullForNoAnswer() throws Exception {
		try (LoopbackListener printer = new LoopbackListener(100, "AB", "CD")) {
			TcpConnection connection = open(printer);
			connection.write(bytes("x"));
			// With the flag false, the read waits across the gap until 4 bytes, "ABCD", have come.
			assertEquals("ABCD", text(connection.read(4, false)));
			connection.close();
		}
		try (LoopbackListener printer = new LoopbackListener(100, "AB", "CD")) {
			TcpConnection connection = open(printer);
			connection.write(bytes("x"));
			// With the flag true, the read returns the first piece, "AB", even though 4 were asked
			// for.
			assertEquals("AB", text(connection.read(4, true)));
			connection.close();
		}
		try (LoopbackListener printer = new LoopbackListener(0)) {
			TcpConnection connection = open(printer);
			// Bounds the wait so the read of a silent listener ends after about 200 ms.
			connection.setMaxTimeoutForRead(200);
			// No data gives null here, unlike the empty array of sendAndWaitForValidResponse.
			assertNull(connection.read(4));
			connection.close();
		}
	}

	@Test
	public void closedPortAndClosedConnectionGiveConnectionException() throws Exception {
		// The probe socket is closed again, so connecting to this port is refused.
		int port = LoopbackListener.closedPort();
		for (Connection connection : new Connection[] {new TcpConnection("127.0.0.1", port), ConnectionBuilder.build("TCP:127.0.0.1:" + port)}) {
			try {
				connection.open();
				fail("nothing listens on " + port);
			} catch (ConnectionException expected) {
				assertFalse(connection.isConnected());
			}
			try {
				connection.write(bytes("x"));
				fail("not open");
			} catch (ConnectionException expected) {
				// A write after a failed open reports the connection as not open.
				assertEquals("The connection is not open", expected.getMessage());
			}
		}
	}

	private static TcpConnection open(LoopbackListener printer) throws ConnectionException {
		TcpConnection connection = new TcpConnection("127.0.0.1", printer.port());
		connection.open();
		return connection;
	}

	private static byte[] bytes(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	private static String text(byte[] data) {
		return new String(data, StandardCharsets.UTF_8);
	}
}
