package com.zebra.sdk.zmotif.settings;

import com.zebra.sdk.common.card.containers.CardTypeInfo;
import com.zebra.sdk.common.card.containers.MagneticEncoderOffsetInfo;
import com.zebra.sdk.common.card.containers.NetworkInfo;
import com.zebra.sdk.common.card.containers.OCPSettings;
import com.zebra.sdk.common.card.containers.ParameterInfo;
import com.zebra.sdk.common.card.containers.WirelessNetworkInfo;
import com.zebra.sdk.common.card.enumerations.CalibrationTable;
import com.zebra.sdk.common.card.enumerations.CapabilitiesType;
import com.zebra.sdk.common.card.enumerations.CleaningPath;
import com.zebra.sdk.common.card.enumerations.CustomCard;
import com.zebra.sdk.common.card.enumerations.ErrorControlLevel;
import com.zebra.sdk.common.card.enumerations.LaminatorOffsetType;
import com.zebra.sdk.common.card.enumerations.PanelType;
import com.zebra.sdk.common.card.enumerations.Timeout;
import com.zebra.sdk.common.card.enumerations.TransferTemperatureType;
import com.zebra.sdk.common.card.enumerations.TransferType;
import com.zebra.sdk.settings.SettingsException;

import java.util.Map;

/**
 * The Interface SettingsHelperUtil.
 */
public interface SettingsHelperUtil
{

	/**
	 * Get the Head Resistance Value
	 *
	 * @return ParameterInfo - Container that holds the Head Resistance value.
	 * @throws SettingsException
	 * @see com.zebra.sdk.common.card.containers.ParameterInfo
	 */
	public ParameterInfo getHeadResistance() throws SettingsException;

	/**
	 * Set the Head Resistance Value
	 *
	 * @param size - the value to set
	 * @throws SettingsException
	 */
	public void setHeadResistance(int size) throws SettingsException;

	/**
	 * Get the Network Information from the Printer
	 *
	 * @return NetworkInfo information container
	 * @throws SettingsException
	 * @see com.zebra.sdk.common.card.containers.NetworkInfo
	 */
	public NetworkInfo getNetworkParameters() throws SettingsException;

	/**
	 * Get the Cleaning Interval or Roller cleaning Threshold
	 *
	 *
	 * @param type - the cleaning path to either 'roller' or 'feeder'. It will get the interval
	 *               for the specified cartridge as configured by the printer.
	 * @return ParameterInfo - Container that contains the cleaning interval
	 * @throws SettingsException
	 * @see com.zebra.sdk.common.card.enumerations.CleaningPath
	 * @see com.zebra.sdk.common.card.containers.ParameterInfo
	 */
	public ParameterInfo getCleaningInterval(CleaningPath type) throws SettingsException;

	/**
	 * Set the Cleaning Interval or Roller cleaning Threshold
	 *
	 * @param type - the CleaningPath to 'feeder' or 'roller'.
	 * @param size - the value to set
	 * @throws SettingsException
	 * @see com.zebra.sdk.common.card.enumerations.CleaningPath
	 */
	public void setCleaningInterval(CleaningPath type, int size) throws SettingsException;

	/**
	 * Get the Smart Card Encoder Offset.
	 *
	 * @return ParameterInfo - Container that holds the Smart Card Encoder Offset value
	 * @throws SettingsException
	 * @see com.zebra.sdk.common.card.containers.ParameterInfo
	 */
	public ParameterInfo getSmartCardOffset() throws SettingsException;

	/**
	 * Set the Smart Card Encoder Offset.
	 *
	 * @param size - the value to set
	 * @throws SettingsException
	 */
	public void setSmartCardOffset(int size) throws SettingsException;

	/**
	 * Get the Magnetic Encoder Offsets.
	 *
	 * @return MagneticEncoderOffsetInfo - Container that holds the Magnetic Encoder Offset values
	 * @throws SettingsException
	 * @see com.zebra.sdk.common.card.containers.MagneticEncoderOffsetInfo
	 */
	public MagneticEncoderOffsetInfo getMagneticEncoderOffsets() throws SettingsException;

	/**
	 * Set the Magnetic Encoder Offsets.
	 *
	 * @param info - the offset container
	 * @throws SettingsException
	 * @see com.zebra.sdk.common.card.containers.MagneticEncoderOffsetInfo
	 */
	public void setMagneticEncoderOffsets(MagneticEncoderOffsetInfo info) throws SettingsException;

	/**
	 * Get the Printer's Configuration File Contents.
	 *
	 * @return String - of the Configuration XML File.
	 * @throws SettingsException
	 */
	public String getConfiguration() throws SettingsException;

	/**
	 * Set the Printer's Configuration File Contents.
	 *
	 * @param configuration - String that contains an XML Configuration file.
	 * @throws SettingsException
	 */
	public void setConfiguration(String configuration) throws SettingsException;

	/**
	 * Get the Information of the Wireless Network.
	 *
	 * @return WirelessNetworkInfo - Container with all Wireless Network information.
	 * @throws SettingsException
	 * @see com.zebra.sdk.common.card.containers.WirelessNetworkInfo
	 */
	public WirelessNetworkInfo getWirelessParameters() throws SettingsException;

	/**
	 * Set the  Information of the Wireless Network.
	 *
	 * @param info - Container Object that houses all the wireless network settings
	 * @throws SettingsException
	 * @see com.zebra.sdk.common.card.containers.WirelessNetworkInfo
	 */
	public void setWirelessParameters(WirelessNetworkInfo info) throws SettingsException;

	/**
	 * Get the Zxp3 Power Level
	 *
	 * @param type - Enum describing the options available. See the PanelType.java.
	 * @return ParameterInfo - Information Container that houses the power info
	 * @throws SettingsException
	 * @see com.zebra.sdk.common.card.enumerations.PanelType
	 * @see com.zebra.sdk.common.card.containers.ParameterInfo
	 */
	public ParameterInfo getPanelPowerLevel(PanelType type) throws SettingsException;

	/**
	 * Set the Zxp3 Power Level
	 *
	 * @param panel - the enum value to set the PanelType.java
	 * @param size  - the value to set
	 * @throws SettingsException
	 * @see com.zebra.sdk.common.card.enumerations.PanelType
	 */
	public void setPanelPowerLevel(PanelType panel, byte size) throws SettingsException;

	/**
	 * Get the Ocp Settings
	 *
	 * @return the OCP Settings
	 * @throws SettingsException
	 * @see com.zebra.sdk.common.card.containers.OCPSettings
	 */
	public OCPSettings getOCPParameters() throws SettingsException;

	/**
	 * Set the Ocp Settings
	 *
	 * @param val - The container object describing the OCP settings
	 * @throws SettingsException
	 * @see com.zebra.sdk.common.card.containers.OCPSettings
	 */
	public void setOCPParameters(OCPSettings val) throws SettingsException;

	/**
	 * Get the Transfer Temperature Offset
	 *
	 * @param type - enum describing the transfer temperature type
	 * @return ParameterInfo - Container that houses the temperature info.
	 * @throws SettingsException
	 * @see com.zebra.sdk.common.card.enumerations.TransferTemperatureType
	 * @see com.zebra.sdk.common.card.containers.ParameterInfo
	 */
	public ParameterInfo getTransferTemperatureOffset(TransferTemperatureType type) throws SettingsException;

	/**
	 * Set the Transfer Temperature Offset
	 *
	 * @param type - the enum of the temperature type
	 * @param val  - the value to set
	 * @throws SettingsException
	 * @see com.zebra.sdk.common.card.enumerations.TransferTemperatureType
	 */
	public void setTransferTemperatureOffset(TransferTemperatureType type, int val) throws SettingsException;

	/**
	 * Get the Custom Card Information
	 *
	 * @param type - the custom card to get
	 * @return CardTypeInfo - the container describing the card information
	 * @throws SettingsException
	 * @see com.zebra.sdk.common.card.enumerations.CustomCard
	 * @see com.zebra.sdk.common.card.containers.CardTypeInfo
	 */
	public CardTypeInfo getCustomCardConfiguration(CustomCard type) throws SettingsException;

	/**
	 * Set the Custom Card Information
	 *
	 * @param info - the container with the information to be set for the custom card
	 * @throws SettingsException
	 * @see com.zebra.sdk.common.card.containers.CardTypeInfo
	 */
	public void setCustomCardConfiguration(CardTypeInfo info) throws SettingsException;

	/**
	 * Get the Error Control Level
	 *
	 * @return ErrorControlLevel - value describing the printer error control level value
	 * @throws SettingsException
	 * @see com.zebra.sdk.common.card.enumerations.ErrorControlLevel
	 */
	public ErrorControlLevel getErrorControlLevel() throws SettingsException;

	/**
	 * Set the Error Control Level
	 *
	 * @param err - value describing the printer error control level value
	 * @throws SettingsException
	 * @see com.zebra.sdk.common.card.enumerations.ErrorControlLevel
	 */
	public void setErrorControlLevel(ErrorControlLevel err) throws SettingsException;

	/**
	 * Get the Standby Time out value
	 *
	 * @return Timeout - enum describing the standby timeout
	 * @throws SettingsException
	 * @see com.zebra.sdk.common.card.enumerations.Timeout
	 */
	public Timeout getStandbyTimeout() throws SettingsException;

	/**
	 * Standby Timeout value
	 *
	 * @param time - Enum describing the standby timeout value to set
	 * @throws SettingsException
	 * @see com.zebra.sdk.common.card.enumerations.Timeout
	 */
	public void setStandbyTimeout(Timeout time) throws SettingsException;

	/**
	 * Get the Capabilities of the Printer
	 *
	 * @param type - CapabilitiesType enum, telling which type of
	 *               printer capabilities to return
	 * @return String - the Response received from the printer
	 * @throws SettingsException
	 * @see com.zebra.sdk.common.card.enumerations.CapabilitiesType
	 */
	public String getCapabilities(CapabilitiesType type) throws SettingsException;

	/**
	 * Set the Roller Clean Warning Threshold Value
	 *
	 * @param size - the value to set
	 * @throws SettingsException
	 */
	public void setCleanWarningThreshold(int size) throws SettingsException;

	/**
	 * Get the Roller Clean Warning Threshold Value
	 *
	 * @return ParameterInfo - the container that describes the Roller Clean Threshold.
	 * @throws SettingsException
	 * @see com.zebra.sdk.common.card.containers.ParameterInfo
	 */
	public ParameterInfo getCleanWarningThreshold() throws SettingsException;

	/**
	 * Activate the specified LUT file
	 *
	 * @param lut - the LUT file
	 * @throws SettingsException 
	 */
	public void setActiveLUTTable(CalibrationTable lut) throws SettingsException;

	/**
	 * Get the active LUT table
	 *
	 * @return CalibrationTable
	 * @throws SettingsException 
	 */
	public CalibrationTable getActiveLUTTable() throws SettingsException;

	/**
	 * Load the specified LUT file to the active LUT table
	 *
	 * @param lutFilePath - extracted xml lut file content
	 * @throws SettingsException 
	 */
	public void loadCalibrationTableData(String lutFilePath) throws SettingsException;

	/**
	 * Set the Network information of the Printer
	 *
	 * @param info - the container that holds the information to set about the device's network settings.
	 * @throws SettingsException
	 * @see com.zebra.sdk.common.card.containers.NetworkInfo
	 */
	public void setNetworkParameters(NetworkInfo info) throws SettingsException;

	/**
	 * get the LUT table according to requested LUT file
	 *
	 * @param lut - the lut file type for which you want to retrieve its corresponding table
	 * @return String - the lookup table data
	 * @throws SettingsException 
	 */
	public String getCalibrationTableData(CalibrationTable lut) throws SettingsException;

	/**
	 * Get the list of LUT Tables from Printer.
	 *
	 * @return Map - the map of L.U.T Tables
	 * @throws SettingsException 
	 */
	public Map<CalibrationTable, String> getCalibrationTableNames() throws SettingsException;

	/**
	 * Get the Image Transfer Type
	 *
	 * @return TransferType - enum describing the typed of image transfer configured
	 * @throws SettingsException
	 * @see com.zebra.sdk.common.card.enumerations.TransferType
	 */
	public TransferType getImageTransferType() throws SettingsException;

	/**
	 * Get the Laminator Offset
	 *
	 * @param panel - enum which describes the laminator offset to get
	 * @return ParameterInfo - the container that describes the laminator service.
	 * @throws SettingsException 
	 * @see com.zebra.sdk.common.card.enumerations.LaminatorOffsetType
	 */
	public ParameterInfo getLaminatorOffset(LaminatorOffsetType panel) throws SettingsException;

	/**
	 * Set the Laminator Offset
	 *
	 * @param panel - enum which describes the laminator offset to set
	 * @param val   - the value to set
	 * @throws SettingsException
	 * @see com.zebra.sdk.common.card.enumerations.LaminatorOffsetType
	 */
	public void setLaminatorOffset(LaminatorOffsetType panel, int val) throws SettingsException;
}
