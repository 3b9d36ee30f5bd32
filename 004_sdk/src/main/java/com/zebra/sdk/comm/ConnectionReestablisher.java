package com.zebra.sdk.comm;

/**
 * Finds a printer again after it restarts. Each kind of printer adds how it is told that the
 * printer is back (the card printers through <code>CardConnectionReestablisher</code>).
 */
public interface ConnectionReestablisher {
}
