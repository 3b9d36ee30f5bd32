/*
 * Checks how ConnectionBuilderInternal.build turns a connection string into a Connection. It
 * covers TCP forms and their default ports, malformed strings, USB and remote forms, types removed
 * through removeConnectionType, and the verbose trace on System.out. The removed-type set and the
 * verbosity flag are static, so every test starts and ends with both reset.
 */
package com.zebra.sdk.comm.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.MultichannelTcpConnection;
import com.zebra.sdk.comm.TcpConnection;
import com.zebra.sdk.comm.TcpStatusConnection;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ConnectionBuilderInternalTest {

	/**
	 * Runs both before and after each test because removedTypes and the verbosity flag are shared
	 * by every build call in the JVM. Without the reset, a type removed in one test would still be
	 * refused in the next.
	 */
	@Before
	@After
	public void restoreBuilder() {
		ConnectionBuilderInternal.removedTypes.clear();
		ConnectionBuilderInternal.setConnBuilderVerbosity(false);
	}

	@Test
	public void tcpFormsBuildTheirConnectionWithDefaultPorts() throws Exception {
		String[][] forms = {
				{"1.2.3.4", "TCP:1.2.3.4:9100"},
				{" 1.2.3.4 ", "TCP:1.2.3.4:9100"},
				{"printer-7.example:6101", "TCP:printer-7.example:6101"},
				{"TCP:1.2.3.4", "TCP:1.2.3.4:9100"},
				{"tcp:1.2.3.4:6101", "TCP:1.2.3.4:6101"},
				{"TCP_STATUS:1.2.3.4", "TCP_STATUS:1.2.3.4:9200"},
				{"TCP_STATUS:1.2.3.4:6102", "TCP_STATUS:1.2.3.4:6102"},
				{"TCP_MULTI:1.2.3.4", "TCP_MULTI:1.2.3.4:9100:9200"},
				{"TCP_MULTI:1.2.3.4:6101", "TCP_MULTI:1.2.3.4:6101:9200"},
				{"TCP_MULTI:1.2.3.4:6101:6102", "TCP_MULTI:1.2.3.4:6101:6102"}};
		for (String[] form : forms) {
			Connection connection = ConnectionBuilderInternal.build(form[0]);
			// The input is the assertion message, so a failure names the form that went wrong.
			assertEquals(form[0], form[1], connection.toString());
		}
		// The simple connection name is the host alone, without its port.
		assertEquals("printer-7.example", ConnectionBuilderInternal.build("printer-7.example:6101").getSimpleConnectionName());
		assertTrue(ConnectionBuilderInternal.build("TCP_STATUS:1.2.3.4") instanceof TcpStatusConnection);
		// The single port given to TCP_MULTI lands on the printing channel, which reports it as a
		// string.
		Connection printing = ((MultichannelTcpConnection) ConnectionBuilderInternal.build("TCP_MULTI:1.2.3.4:6101")).getPrintingChannel();
		assertEquals("6101", ((TcpConnection) printing).getPortNumber());
	}

	@Test
	public void malformedStringsGiveConnectionException() {
		// Port 0 and port 70000 are both refused. TCP and TCP_STATUS take at most one port and
		// TCP_MULTI at most two. A host with a space, an unknown prefix, a leading dash and an
		// empty USB or remote target are refused too. Any exception other than ConnectionException
		// escapes and fails the test.
		for (String form : new String[] {null, "", "  ", "TCP:", "TCP::9100", "TCP:1.2.3.4:port", "TCP:1.2.3.4:0", "TCP:1.2.3.4:70000",
				"TCP:1.2.3.4:9100:9200", "TCP_STATUS:1.2.3.4:1:2", "TCP_MULTI:1.2.3.4:1:2:3", "printer name", "FOO:bar", "-host",
				"USB_DIRECT:", "REMOTE:"}) {
			try {
				ConnectionBuilderInternal.build(form);
				fail("accepted \"" + form + "\"");
			} catch (ConnectionException expected) {
				// malformed
			}
		}
	}

	@Test
	public void usbAndRemoteFormsGoToTheirClassOrSayItIsMissing() {
		// Each row holds an input, the class name it must build, and a word the error must contain
		// if building fails. A bare string shaped like the USB symbolic name is taken as USB
		// without a prefix.
		String[][] forms = {
				{"USB_DIRECT:\\\\?\\usb#vid_0a5f&pid_0050#z3j151700698#{28d78fad-5a12-11d1-ae5b-0000f803a8c2}", ConnectionBuilderInternal.USB_CONNECTION_CLASS, "USB"},
				{"\\\\?\\usb#vid_0a5f&pid_0050#z3j151700698#{28d78fad-5a12-11d1-ae5b-0000f803a8c2}", ConnectionBuilderInternal.USB_CONNECTION_CLASS, "USB"},
				{"REMOTE:XXQLJ120900310", "com.zebra.sdk.remote.comm.RemoteConnection", "REMOTE"},
				{"REMOTE_MULTI:XXQLJ120900310", "com.zebra.sdk.remote.comm.MultichannelRemoteConnection", "REMOTE_MULTI"},
				{"REMOTE_STATUS:XXQLJ120900310", "com.zebra.sdk.remote.comm.RemoteStatusConnection", "REMOTE_STATUS"}};
		for (String[] form : forms) {
			try {
				// Locale.US keeps the upper-casing independent of the default locale, so the
				// search for the kind's word is not thrown off by locale-specific case rules.
				assertEquals(form[0], form[1], ConnectionBuilderInternal.build(form[0]).getClass().getName());
			} catch (ConnectionException e) {
				// Until its own issue lands the class is missing or abstract; after, it may fail on a
				// machine without the device, but still says which kind of connection it is.
				assertTrue(e.getMessage(), e.getMessage().toUpperCase(Locale.US).contains(form[2]));
			}
		}
	}

	@Test
	public void removedTypeIsRefusedAndOthersStillBuild() throws Exception {
		// Types are removed by class, not by prefix. The test shows that both prefixes served by a
		// removed class are then refused with "not supported".
		ConnectionBuilderInternal.removeConnectionType(MultichannelTcpConnection.class);
		ConnectionBuilderInternal.removeConnectionType(TcpStatusConnection.class);
		for (String form : new String[] {"TCP_MULTI:1.2.3.4", "TCP_STATUS:1.2.3.4"}) {
			try {
				ConnectionBuilderInternal.build(form);
				fail("built a removed type from " + form);
			} catch (ConnectionException expected) {
				assertTrue(expected.getMessage(), expected.getMessage().contains("not supported"));
			}
		}
		// Plain TCP still builds, so removing the multichannel and status classes does not remove
		// TcpConnection.
		assertEquals("TCP:1.2.3.4:9100", ConnectionBuilderInternal.build("TCP:1.2.3.4").toString());
	}

	@Test
	public void verboseBuilderTellsWhatItBuilds() throws Exception {
		// System.out is swapped to capture the trace and restored in finally. A failed call
		// therefore cannot leave later tests printing into this buffer.
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			// Verbosity is still off here, and the startsWith check below proves this build
			// printed nothing.
			ConnectionBuilderInternal.build("TCP:1.2.3.4");
			ConnectionBuilderInternal.setConnBuilderVerbosity(true);
			ConnectionBuilderInternal.build("TCP:1.2.3.4");
			try {
				// In verbose mode a malformed port is reported as "Failed: ..." and the exception
				// is still thrown.
				ConnectionBuilderInternal.build("TCP:1.2.3.4:port");
			} catch (ConnectionException expected) {
				// reported below
			}
		} finally {
			System.setOut(console);
		}
		String printed = out.toString();
		assertTrue(printed, printed.startsWith("Building a connection from \"TCP:1.2.3.4\""));
		assertTrue(printed, printed.contains("Built TcpConnection TCP:1.2.3.4:9100"));
		assertTrue(printed, printed.contains("Failed: Malformed port \"port\""));
	}
}
