/*
 * Adapts a Connection to the DeviceIO interface by forwarding open, close, write, connection state
 * and read timeouts to the wrapped object. Reads go through Connection_5152, so the stored
 * connection must be of that type for read to work. The connection's simple class name decides the
 * link type: TcpCardConnection is reported as "ENET" and any other name as "USB". For those other
 * connections, manufacturer and model are fetched by reflection.
 */
package com.zebra.sdk.common.card.comm.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.comm.TcpCardConnection;
import com.zebra.sdk.common.card.utilities.internal.ReflectionUtil;
import com.zebra.sdk.common.card.utilities.internal.StringUtils;
import com.zebra.sdk.v5152.internal.Connection_5152;

import java.io.IOException;
import java.lang.reflect.Method;

public class DeviceStream implements DeviceIO{
	
	
	/**
	 * Replaced by setConnection. Every method reads this field at call time, so a swap takes
	 * effect on the next call.
	 */
	private Connection connection;
 
	
	private static final String TCP_CARD_CONNECTION_CLASS_NAME = "TcpCardConnection";
    private static final String USB_GET_MANUFACTURER_METHOD_NAME = "getManufacturer";
    private static final String USB_GET_MODEL_METHOD_NAME = "getModel";
    
	public DeviceStream(Connection connection){
		
		this.connection = connection;
		
	}

	@Override
	public boolean open() throws ConnectionException {
		
		connection.open();
		return true;
	}

	@Override
	public void close() throws ConnectionException {
		
		connection.close();
	}

	@Override
	public boolean write(byte[] data, int length) {
		
		// Failure comes back as false rather than an exception, because a ConnectionException is
		// printed and swallowed here, so callers must check the return value.
		boolean statusOK =false;
				
		try {
			
			connection.write(data, 0, length);
			statusOK = true;
			
		} catch (ConnectionException e1) {
			
			e1.printStackTrace();
		}
		
		
		return statusOK;
	}

	@Override
	public int read(byte[] data, int size, boolean readImg) throws ConnectionException {
	
		int length = 0;
		byte[] readBuffer;		
			
		// The connection must be a Connection_5152, or this cast throws ClassCastException. An
		// IOException reaches the caller as a ConnectionException.
		try {
			readBuffer= ((Connection_5152)connection).read(size);
		} catch (IOException ioe) {
			throw new ConnectionException(ioe.getMessage());
		}
		
		// A null buffer yields 0. Otherwise the whole buffer is copied into data from index 0, and
		// data must hold readBuffer.length bytes or arraycopy throws IndexOutOfBoundsException.
		if(readBuffer !=null){
			
			System.arraycopy(readBuffer, 0, data, 0, readBuffer.length);
			length = readBuffer.length;
		}
		
		return length;
	}

	@Override
	public boolean isOpen() {
		
		return connection.isConnected();
	}

	public void setOpenTimeout(float timeout) {
		
	}

	public float getOpenTimeout() {
		
		return 0;
	}

	public void setDeviceUri(String devName) {
		
	}

	public String getDeviceUri() {
		
		return null;
	}

	@Override
	public int getTcpPort(int port) {
		
		int portNumber = 0;
		
		// The result comes from the TCP connection's port string, e.g. "9100" gives 9100. Other
		// connection types give 0, and a non-numeric string makes parseInt throw
		// NumberFormatException.
		if(connection instanceof TcpCardConnection){
			portNumber = Integer.parseInt(((TcpCardConnection)connection).getPortNumber());
		}
		
		return portNumber;
	}

	public String getManufacturer() throws ConnectionException {
			
		
		String manufacturer = "";
		
		// Returns an empty string unless the connection is open and is not a TcpCardConnection. In
		// that case the connection's own no-argument getManufacturer, found by reflection,
		// supplies the value; if the lookup returns null, the empty string stays.
		if(connection.isConnected()){
		
			String simpleName = ReflectionUtil.getSimpleName(connection);
		
			if(!StringUtils.isNullOrEmpty(simpleName) && !simpleName.equalsIgnoreCase(TCP_CARD_CONNECTION_CLASS_NAME)){ // Could be a USB connection
			
				Method method = ReflectionUtil.getMethod(connection, USB_GET_MANUFACTURER_METHOD_NAME, null);
			
				if(method != null){
					manufacturer = (String)ReflectionUtil.invokeMethod(method, connection, null);
				}			
			}
		}
		return manufacturer;
	}

	public String getModel() throws ConnectionException {
		
		
		String model = "";
		
		// Same reflection path as getManufacturer, but it calls the connection's getModel instead.
		if(connection.isConnected()){
		
			String simpleName = ReflectionUtil.getSimpleName(connection);
		
			if(!StringUtils.isNullOrEmpty(simpleName) && !simpleName.equalsIgnoreCase(TCP_CARD_CONNECTION_CLASS_NAME)){ // Could be a USB connection
			
				Method method = ReflectionUtil.getMethod(connection, USB_GET_MODEL_METHOD_NAME, null);
			
				if(method != null){
					model = (String)ReflectionUtil.invokeMethod(method, connection, null);
				}			
			}
		}
		return model;
	}

	public void setBroadcastAddress(String address) {
		
	}

	public String getBroadcastAddress() {
		
		return null;
	}

	@Override
	public String getDeviceAddress() {
	
		// The address is the connection's toString text, so its form depends on the connection
		// class.
		return connection.toString();
	}

	@Override
	public String getComType() {
		
		String comType = "";
		String simpleName = ReflectionUtil.getSimpleName(connection);
		
		// A null or empty simple name gives an empty type. The match is case-insensitive, and
		// every other non-empty name is reported as USB.
		if(!StringUtils.isNullOrEmpty(simpleName)){
			
			if(simpleName.equalsIgnoreCase(TCP_CARD_CONNECTION_CLASS_NAME))
				comType = "ENET";
			else
				comType = "USB";
		}
		return comType;
	}

	@Override
	public void setReadTimeout(int timeout) {
		
		// Delegates to the connection, so the timeout uses whatever unit setMaxTimeoutForRead
		// expects.
		connection.setMaxTimeoutForRead(timeout);
	}

	public void setWriteTimeout(int timeout) {
		
	}

	@Override
	public int getReadTimeout() {
	
		return connection.getMaxTimeoutForRead();
	}

	public int getWriteTimeout() {
		
		return 0;
	}

	public String discoverDeviceUri(String id) {
		
		return null;
	}

	@Override
	public void setConnection(Connection connection) {

		this.connection = connection;
	}

	@Override
	public Connection getConnection() {
		
		return connection;
	}

	public void setDeviceAddress(String identifier) {
		
	}

}
