package com.zebra.sdk.printer.discovery;

/**
 * Empty type that declares no members of its own.
 */
public class DiscoveredCardPrinterUsb {
}
