package com.zebra.sdk.comm;

/**
 * A connection that prints through a printer driver of the operating system. No driver printing
 * exists in this build: the type is here so that it can be named, for example to keep it out of
 * the connection builder.
 */
public abstract class DriverPrinterConnection extends ConnectionA {
}
