package com.zebra.sdk.common.card.device;

import com.zebra.sdk.comm.ConnectionException;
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
import com.zebra.sdk.printer.CardFirmwareUpdateHandler;
import com.zebra.sdk.printer.discovery.DiscoveryException;
import com.zebra.sdk.settings.SettingsException;

import java.io.FileNotFoundException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

/**
 * Defines Device Utility interface.
 */
public interface DeviceUtil {

    /**
     * Queries the printer for any alarm information and returns an AlarmInfo
     * object that will be used for the AlarmHandler.onAlarm callback.
     *
     * @return AlarmInfo object contains alarm data.
     *
     * @throws ConnectionException
     * @throws ZebraCardException
     */
    public abstract AlarmInfo checkForAlarm() throws ConnectionException, ZebraCardException;

    /**
     * Clears the OCP panel.
     *
     * @param reset if true, reset printer to default non-blinking state.
     *
     * @throws ConnectionException
     * @throws SettingsException
     * @throws ZebraCardException
     */
    public abstract void clearOCPDisplay(boolean reset) throws ConnectionException, SettingsException, ZebraCardException;

    /**
     * Gets the card counts of the printer.
     *
     * @throws ConnectionException
     * @throws SettingsException
     * @throws ZebraCardException
     *
     * @return CardCountInfo containing the card counts.
     */
    public abstract CardCountInfo getCardCount() throws ConnectionException, SettingsException, ZebraCardException;

    /**
     * Queries the printer for Magnetic Configuration information.
     *
     * @return MagneticEncoderInfo object contains magnetic encoder data.
     *
     * @throws ConnectionException
     * @throws SettingsException
     * @throws ZebraCardException
     */
    public abstract MagneticEncoderInfo getMagneticEncoderConfiguration() throws ConnectionException, SettingsException, ZebraCardException;

    /**
     * Gets the OCP panel display contents.
     *
     * @return OCPDisplayInfo object contains OCP panel's display contents.
     *
     * @throws ConnectionException
     * @throws SettingsException
     * @throws ZebraCardException
     */
    public abstract OCPDisplayInfo getOCPDisplay() throws ConnectionException, SettingsException, ZebraCardException;

    /**
     * Queries the printer to understand as much as possible about itself.
     *
     * @return PrinterInfo object containing all information concerning the printer.
     *
     * @throws ConnectionException
     * @throws SettingsException
     * @throws ZebraCardException
     */
    public abstract PrinterInfo getPrinterInformation() throws ConnectionException, SettingsException, ZebraCardException;

    /**
     * Queries the printer for its commonly viewed settings.
     *
     * @return PrinterStatusInfo object containing all common information concerning the printer.
     *
     * @throws ConnectionException
     * @throws SettingsException
     * @throws ZebraCardException
     */
    public abstract PrinterStatusInfo getPrinterStatus() throws ConnectionException, SettingsException, ZebraCardException;

    /**
     * Queries the printer for its media information.
     *
     * @return List of MediaInfo object.
     *
     * @throws ConnectionException
     * @throws SettingsException
     * @throws ZebraCardException
     */
    public abstract List<MediaInfo> getMediaInformation() throws ConnectionException, SettingsException, ZebraCardException;

    /**
     * Gets the states all available sensors.
     *
     * @return Map of string pairs where
     *              <ul>
     *                  <li>Key=Sensor Name</li>
     *                  <li>Value=Sensor State</li>
     *              </ul>
     *
     * @throws ConnectionException
     * @throws SettingsException
     * @throws ZebraCardException
     */
    public abstract Map<String, String> getSensorStates() throws ConnectionException, SettingsException, ZebraCardException;

    /**
     * Gets the values from all available sensors.
     *
     * @return Map of string pairs where
     *              <ul>
     *                  <li>Key=Sensor Name</li>
     *                  <li>Value=Sensor Value</li>
     *              </ul>
     *
     * @throws ConnectionException
     * @throws SettingsException
     * @throws ZebraCardException
     */
    public abstract Map<String, String> getSensorValues() throws ConnectionException, SettingsException, ZebraCardException;

    /**
     * Queries the printer for Smart Card Configuration information.
     *
     * @return SmartCardInfo object contains smart card data.
     *
     * @throws ConnectionException
     * @throws SettingsException
     * @throws ZebraCardException
     */
    public abstract SmartCardInfo getSmartCardConfiguration() throws ConnectionException, SettingsException, ZebraCardException;

    /**
     * Register a device with an alarm and callback so that the application can handle alarms
     * internally.
     *
     * @param alarmHandlerImplementation Alarm Handler implementation
     */
    public abstract void registerAlarmHandler(final AlarmHandler alarmHandlerImplementation);

    /**
     * Resets the Printer
     *
     * @throws ConnectionException
     * @throws ZebraCardException
     */
    public abstract void reset() throws ConnectionException, ZebraCardException;

    /**
     * Sets OCP panel contents with the given text and blinking option.
     *
     * @param ocpDispInfo: OCPDisplayInfo contains text to be set on the OCP panel and blinking option.
     *
     * @throws ConnectionException
     * @throws SettingsException
     * @throws ZebraCardException
     */
    public abstract void setOCPDisplay(OCPDisplayInfo ocpDispInfo) throws ConnectionException, SettingsException, ZebraCardException;

    /**
     * Updates Printer firmware.
     *
     * @param filePath   path name to the firmware file, e.g.: "c:\\file.spk"
     *
     * @throws ConnectionException
     * @throws ZebraCardException
     * @throws FileNotFoundException
     */
    public abstract void updateFirmware(final String filePath) throws FileNotFoundException, ConnectionException, ZebraCardException;

    /**
     * Updates firmware using an async callback handler.
     *
     * @param filePath            name of the firmware file
     * @param updateHandler       handler used to report firmware update results
     *
     * @throws ConnectionException
     * @throws DiscoveryException
     * @throws TimeoutException
     * @throws FileNotFoundException
     * @throws ZebraCardException
     */
    public abstract void updateFirmware(final String filePath, final CardFirmwareUpdateHandler updateHandler)
        throws ConnectionException, DiscoveryException, TimeoutException, FileNotFoundException, ZebraCardException;
	
    /**
     * Query function to determine if device has a magnetic encoder.
     *
     * @return true if Smart Card printer has magnetic encoder.
     */
    public abstract boolean hasMagneticEncoder() throws ConnectionException, SettingsException, ZebraCardException;

    /**
     * @return Printer based TransferTypes.
     */
    public abstract TransferType getPrintCapability() throws ConnectionException, SettingsException, ZebraCardException;
    
	/**
	 * Query function to determine if device has a laminator.
	 *
	 * @return true if Smart Card printer has laminator.
	 */
	public abstract boolean hasLaminator() throws ConnectionException, SettingsException, ZebraCardException;	
}
