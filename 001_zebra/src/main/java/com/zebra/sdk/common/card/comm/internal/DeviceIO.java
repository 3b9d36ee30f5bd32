package com.zebra.sdk.common.card.comm.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

import java.io.IOException;

/**
 * Low-level device operations for a card printer. Calls that take an Error argument can record
 * failure details in it, apart from the return value.
 */
public interface DeviceIO {
	
	  public boolean open(String printerName) throws ConnectionException;
	  public void close() throws ConnectionException;
	  /**
	   * Sends the first length bytes of data; the result reports success.
	   */
	  public boolean write(byte[] data, int length, Error e) throws ConnectionException;
	  /**
	   * Fills data and returns the number of bytes placed in it.
	   */
	  public int read(byte[] data, int size, boolean readImg, Error e) throws ConnectionException, IOException;
	  public boolean isOpen();
	  public void setOpenTimeout(float timeout); 
	  public float getOpenTimeout();
	  public void setDeviceUri(String devName);
	  public String getDeviceUri();
	  public int getTcpPort(int port);	 
	  public String getManufacturer() throws ConnectionException;
	  public String getModel() throws ConnectionException;
	  public void setBroadcastAddress(String address);
	  public String getBroadcastAddress();
	  public String getDeviceAddress();
	  public String getComType();
	  public void setReadTimeout(int timeout);
	  public void setWriteTimeout(int timeout);
	  public int getReadTimeout();
	  public int getWriteTimeout();
	  public String discoverDeviceUri(String id);
	  public void setConnection(Connection connection);
	  public Connection getConnection();
	  public void setDeviceAddress(String identifier);
	  
}
