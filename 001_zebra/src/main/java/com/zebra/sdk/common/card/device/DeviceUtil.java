package com.zebra.sdk.common.card.device;

import com.zebra.sdk.common.card.containers.AlarmHandler;
import com.zebra.sdk.common.card.containers.AlarmInfo;
import com.zebra.sdk.common.card.containers.CardCountInfo;
import com.zebra.sdk.common.card.containers.MagneticEncoderInfo;
import com.zebra.sdk.common.card.containers.MediaInfo;
import com.zebra.sdk.common.card.containers.OCPDisplayInfo;
import com.zebra.sdk.common.card.containers.PrinterInfo;
import com.zebra.sdk.common.card.containers.PrinterStatusInfo;
import com.zebra.sdk.common.card.containers.SmartCardInfo;
import com.zebra.sdk.common.card.enumerations.TransferType;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;

import java.util.List;
import java.util.Map;

/**
 * The DeviceUtil interface provides methods for working with a printer.
 */
public interface DeviceUtil {

	/**
	 * Retrieve the printer information from the specified printer.  This may make use of internal printer name or vendor provided names
	 * in the response, so it can also be used to identify the current printer type.
	 * 
	 * @return PrinterInfo - the result
	 * @throws ZebraCardException
	 */
	PrinterInfo getPrinterInformation() throws ZebraCardException;

	/**
	 * Retrieve printer status information from the specified printer.
	 * 
	 * @return Printer status information
	 * @throws ZebraCardException
	 */
	PrinterStatusInfo getPrinterStatus() throws ZebraCardException;

	/**
	 * Retrieve information about the installed media.
	 * 
	 * @return List of MediaInfo
	 * @throws ZebraCardException
	 */
	List<MediaInfo> getMediaInformation() throws ZebraCardException;

	/**
	 * Perform a hardware reset on a printer.
	 * 
	 * @throws ZebraCardException
	 */
	void reset() throws ZebraCardException;

	/**
	 * Check to see if an active alarm exists on the printer.
	 * 
	 * @return AlarmInfo
	 * @throws ZebraCardException
	 */
	AlarmInfo checkForAlarm() throws ZebraCardException;

	/**
	 * Retrieve the alarm status from the printer and execute the alarm handler.
	 * 
	 * @param alarmHandler
	 * @throws ZebraCardException
	 */
	void registerAlarmHandler(AlarmHandler alarmHandler) throws ZebraCardException;

	/**
	 * Return a list of the current sensor states.
	 * 
	 * @return A map with sensor name and state
	 * @throws ZebraCardException
	 */
	Map<String, String> getSensorStates() throws ZebraCardException;

	/**
	 * Return a list of the current sensor values.
	 *
	 * @return A map with sensor name and value
	 * @throws ZebraCardException
	 */
	Map<String, String> getSensorValues() throws ZebraCardException;

	/**
	 * Clear the OCP message on the printer.
	 * 
	 * @param returnToDefaultMessage If true, return back to the default OCP message
	 * @throws ZebraCardException
	 */
	void clearOCPDisplay(boolean returnToDefaultMessage) throws ZebraCardException;

	/**
	 * Set the OCP message
	 * 
	 * @param OCPDisplayInfo
	 * @throws ZebraCardException
	 */
	void setOCPDisplay(OCPDisplayInfo OCPDisplayInfo) throws ZebraCardException;

	/**
	 * Retrieve the current OCP message from the printer.
	 * 
	 * @return OCPDisplayInfo
	 * @throws ZebraCardException
	 */
	OCPDisplayInfo getOCPDisplay() throws ZebraCardException;

	/**
	 * Upgrades the printer firmware.
	 * 
	 * @param filePath path to zebra printer bin file.
	 * @throws ZebraCardException
	 */
	void upgradeFirmware(String filePath) throws ZebraCardException;

	/**
	 * Retrieve the row and column counters for the printer.
	 * 
	 * @return CardCountInfo
	 * @throws ZebraCardException
	 */
	CardCountInfo getCardCount() throws ZebraCardException;

	/**
	 * Retrieve magnetic encoder configuration
	 * 
	 * @return MagneticEncoderInfo
	 * @throws ZebraCardException
	 */
	MagneticEncoderInfo getMagneticEncoderConfiguration() throws ZebraCardException;

	/**
	 * Retrieve smart card configuration
	 * 
	 * @return SmartCardInfo
	 * @throws ZebraCardException
	 */
	SmartCardInfo getSmartCardConfiguration() throws ZebraCardException;

	/**
	 * Gets printer print capabilities.
	 * 
	 * @return One of the enumerations for transfer type.
	 * @throws ZebraCardException
	 */
	TransferType getPrintCapability() throws ZebraCardException;

	/**
	 * Returns whether the target device has a magnetic encoder or not.
	 *
	 * @return Whether or not the target has a magnetic encoder.
	 * @throws ZebraCardException
	 */
	boolean hasMagneticEncoder() throws ZebraCardException;

	/**
	 * Returns whether the target device has a laminator or not.
	 *
	 * @return Whether or not the target has a laminator.
	 * @throws ZebraCardException
	 */
	boolean hasLaminator() throws ZebraCardException;
}
