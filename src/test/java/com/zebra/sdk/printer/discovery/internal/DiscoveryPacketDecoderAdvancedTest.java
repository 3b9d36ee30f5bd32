/*
 * Builds a 398-byte advanced discovery packet by hand, with each field at a fixed offset, and
 * checks what DiscoveryPacketDecoderAdvanced reports: the data map, the address and the TCP
 * connection. A second test checks that a packet too short for the fixed fields raises
 * DiscoveryPacketDecodeException.
 */
package com.zebra.sdk.printer.discovery.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.zebra.sdk.comm.TcpConnection;
import com.zebra.sdk.printer.discovery.DiscoveredPrinterNetwork;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;

public class DiscoveryPacketDecoderAdvancedTest {

	/**
	 * Each int is cut down to one byte, so values above 127, such as 192, are written as the same
	 * unsigned byte.
	 */
	private static void put(byte[] packet, int offset, int... bytes) {
		for (int i = 0; i < bytes.length; i++) {
			packet[offset + i] = (byte) bytes[i];
		}
	}

	/**
	 * Copies ASCII bytes with no terminator. The bytes after the text stay zero, because new
	 * arrays start zeroed.
	 */
	private static void put(byte[] packet, int offset, String text) {
		byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(bytes, 0, packet, offset, bytes.length);
	}

	@Test
	public void decodesAVersionOnePacket() throws Exception {
		// The packet size is 398: the print head width at offset 396 takes two bytes and is the
		// last field set.
		byte[] packet = new byte[398];
		put(packet, 3, 1, 1);                   // discovery version 1, advanced version 1
		put(packet, 13, "shelf-printer");        // system name
		put(packet, 76, "ZT411");                // product
		put(packet, 168, 0, 0, 0, 5);            // errors, segment 2: media out and head open
		put(packet, 188, "XXZJ221400123");       // unique id
		// A six-byte hardware address. The decoder reports it as 12 lowercase hex digits,
		// "00074da1b2c3" below.
		put(packet, 324, 0x00, 0x07, 0x4d, 0xa1, 0xb2, 0xc3);
		put(packet, 330, 0, 1);                  // DHCP
		put(packet, 332, 192, 168, 10, 200);
		put(packet, 344, 0x23, 0x8c);            // port 9100
		put(packet, 352, 0, 0, 0, 3);            // ZPL and CPCL
		put(packet, 396, 0x03, 0x40);            // print head width 832

		DiscoveredPrinterNetwork printer = new DiscoveryPacketDecoderAdvanced(packet).getDiscoveredPrinterNetworkAdvanced();
		Map<String, String> data = printer.getDiscoveryDataMap();
		assertEquals("XXZJ221400123", data.get("SERIAL_NUMBER"));
		assertEquals("192.168.10.200", printer.address);
		assertEquals("shelf-printer", data.get("DNS_NAME"));
		assertEquals("ZT411", data.get("PRODUCT_NAME"));
		assertEquals("00074da1b2c3", data.get("HARDWARE_ADDRESS"));
		assertEquals("true", data.get("USING_NET_PROTOCOL"));
		assertEquals("Media Out,Head Open", data.get("ERRORS"));
		assertEquals("Door Open", data.get("PORT_STATUS"));
		assertEquals("ZPL,CPCL", data.get("AVAILABLE_LANGUAGES"));
		assertEquals("832", data.get("PRINT_HEAD_WIDTH"));
		assertFalse(data.containsKey("JSON_PORT_NUMBER"));
		// The connection string joins the address at offset 332 with the port at offset 344.
		assertEquals("TCP:192.168.10.200:9100", ((TcpConnection) printer.getConnection()).toString());
	}

	@Test
	public void refusesAPacketShorterThanItsFixedFields() {
		try {
			// At 395 bytes, the packet ends before the print head width field at offset 396.
			new DiscoveryPacketDecoderAdvanced(new byte[395]).getDiscoveredPrinterNetworkAdvanced();
			fail("decoded a short packet");
		} catch (DiscoveryPacketDecodeException expected) {
		}
	}
}
