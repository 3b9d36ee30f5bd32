package com.zebra.sdk.printer;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.Device;
import com.zebra.sdk.device.FileUtilLinkOs;

import java.util.List;

/**
 * This combines the printer, device, profile, font, alert, file, format, tools and firmware
 * interfaces into one type. It adds port status and the SNMP Get community name.
 */
public interface ZebraPrinterLinkOs extends ZebraPrinter, Device, ProfileUtil, FontUtil, AlertProvider,
FileUtilLinkOs, FormatUtilLinkOs, ToolsUtilLinkOs, FirmwareUpdaterLinkOs{

    /**
     * Method that returns the status of each port on a Link-OS printer
     * 
     * @return a List containing all available ports
     * @throws ConnectionException if there is a problem opening or closing the connection
     */
	public List<TcpPortStatus> getPortStatus() throws ConnectionException;
	
	/**
	 * Gets the Get community name or password used to read SNMP over the network.
	 * @return String - the community name.
	 */
	public String getGetCommunityName();
	
	/**
	 * Sets the Get community name or password used to read SNMP over the network.
	 * 
	 * @param getCommunityName the name to set as the Get community name or password
	 */
	public void setGetCommunityName(String getCommunityName);
}
