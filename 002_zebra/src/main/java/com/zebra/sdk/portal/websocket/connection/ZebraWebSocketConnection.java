package com.zebra.sdk.portal.websocket.connection;

import com.zebra.sdk.printer.discovery.DiscoveredPrinter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Buffers printer response bytes pushed in by appendToReadBuffer and drained by read or readChar.
 * All buffer access is synchronized on the connection instance.
 */
public abstract class ZebraWebSocketConnection {
    /**
     * Message queue holding printer response data for read requests
     */
    private Queue<Byte> fifo;

    /**
     * PrinterDiscovery packet sent by the printer upon connect
     */
    private DiscoveredPrinter discoPrinter;

    /**
     * Serial number of printer to connect to
     */
    private String serialNumber;

    /**
     * Store whether closed connection has sent a WS close code
     */
    private boolean sentCloseCode = false;

    /**
     * Used to uniquely identify channels when connecting to a printer maybe multiple times
     */
    private String channelId;

    /**
     * The server uses this to route alerts to clients
     */
    private String channelName;

    public ZebraWebSocketConnection() {
        // The queue is unbounded, so bytes accumulate until a reader drains them.
        fifo = new LinkedList<Byte>();
    }

    /**
     * Primary read method used to ascertain printer response data,
     * due to the nature larger printer responses, the entire contents of the read buffer are returned

     * @return the entire contents of the read buffer
     */
    public synchronized byte[] read() {
        // Drains every byte queued at the moment of the call. Returns an empty array, not null,
        // when nothing is buffered.
        ByteArrayOutputStream msgArr = new ByteArrayOutputStream();
        while (!fifo.isEmpty()) {
            // byte2int turns each queued byte back into 0..255 before it is written to the output
            // stream.
            msgArr.write(byte2int(fifo.remove()));
        }
        return msgArr.toByteArray();
    }

    /**
     * Obtains the head value of the read buffer and removes it

     * @return the head value of the read buffer
     */
    public synchronized int readChar() {
        // -1 signals an empty buffer, as InputStream.read does. Real data is always 0..255, so it
        // cannot collide with -1.
        if (fifo.isEmpty()) {
            return -1;
        }

        return (int) byte2int(fifo.remove());
    }

    /**
     * convert a byte number into a integer
     *
     * @param b byte to be converted
     * @return the converted integer
     */
    private static int byte2int(byte b) {
        // Maps signed bytes to unsigned values. For example, byte -1 (0xFF) becomes 255 and -128
        // becomes 128, while 0..127 are unchanged.
        int i = (int) b;
        if (i < 0) {
            i = i + 256;
        }
        return i;
    }

    /**
     * Obtains size of read buffer

     * @return size of read buffer
     */
    public synchronized int getBytesAvailable() {
        // Count of unread bytes, not of messages.
        return fifo.size();
    }


    /**
     * Writes bytes to printers
     *
     * @param buf  byte array that needs to be written to printer
     * @param off  start offset in the data.
     * @param len  the number of bytes that are written.
     */
    public abstract void write( byte[] buf, int off, int len ) throws IOException;


    /**
     * Appends bytes to read buffer

     * @param rawBytes byte array to append to the read buffer
     */
    public synchronized void appendToReadBuffer( byte[] rawBytes ) {
        // Bytes are queued in array order. The whole array is added under the lock, so a
        // concurrent read sees all of it or none of it.
        for( byte byt: rawBytes ) {
            fifo.add(byt);
        }
    }

    /**
     * Sends a ping
     * @param ping The buffer of data to ping
     */
    public abstract void ping(ByteBuffer ping) throws IOException;
    /**
     * Sets the serial number of printer that the connection will talk to
     * @param serial the serial number
     */
    public void setSerialNumber( String serial ) {
        serialNumber = serial;
    }

    /**
     * @return obtains the serial number of printer that the connection will talk to
     */
    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Sets channel ID
     * @param channelId
     */
    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    /**
     * @return obtains channel ID
     */
    public String getChannelId() {
        return channelId;
    }

    /**
     * Sets whether the close code was sent
     * @param close whether the close code was sent
     */
    public void setSentCloseCode( boolean close ) {
        sentCloseCode = close;
    }

    /**
     * @return whether the close code was sent
     */
    public boolean sentCloseCode(){
        return sentCloseCode;
    }

    /**
     * Close the connection with the WebSocket close code specified.
     *
     * @param code
     *
     * @param dataBuffer
     */
    public abstract void close(int code, ByteBuffer dataBuffer) throws IOException;

    /**
     * Stash a copy of the Discovery packet that the printer returned upon connect
     *
     * @param printer the {@link DiscoveredPrinter} associated with the Discovery packet upon connect
     */
    public void setDiscoveryPacket( DiscoveredPrinter printer ) {
        this.discoPrinter = printer;
        // Overwrites any serial set earlier through setSerialNumber with the printer's
        // SERIAL_NUMBER discovery entry.
        serialNumber = printer.getDiscoveryDataMap().get( "SERIAL_NUMBER" );
    }

    /**
     * @return the stashed Discovery packet, includes a bunch of details about the printer
     */
    public DiscoveredPrinter getDiscoveredPrinter(){
        return discoPrinter;
    }

    /**
     * Sets the name this channel is tagged with
     * @param name the name of the channel
     */
    public void setChannelName( String name ) {
        channelName = name;
    }

    /**
     * @return obtains the channel name
     */
    public String getChannelName() {
        return channelName;
    }
}
