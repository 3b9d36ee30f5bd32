/*
 * Defines the byte-level operations a card printer channel must offer. These are open and close,
 * writing a counted prefix of a buffer, reading into a caller's buffer, and read timeout control.
 * It also gives access to the underlying Connection, which an implementation can swap.
 */
package com.zebra.sdk.common.card.comm.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

/**
 * Low-level device operations for a card printer: a byte pipe over a connection.
 */
public interface DeviceIO {
	
	  public boolean open() throws ConnectionException;
	  public void close() throws ConnectionException;
	  public boolean write(byte[] data, int length) throws ConnectionException;
	  public int read(byte[] data, int length, boolean update) throws ConnectionException;
	  public boolean isOpen();
	  public int getTcpPort(int port);	 
	  public String getDeviceAddress();
	  public String getComType();
	  public void setReadTimeout(int timeout);
	  public int getReadTimeout();
	  public void setConnection(Connection connection);
	  public Connection getConnection();
	  
}
