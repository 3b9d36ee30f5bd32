package com.zebra.sdk.zmotif.settings;

import com.zebra.sdk.comm.ConnectionException;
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
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.settings.SettingsException;

import java.util.Map;

/**
 * The SettingsHelperUtilZmotif interface defines settings methods for ZMotif printers.
 */
public interface SettingsHelperUtilZmotif {

    /**
     * Gets the head resistance value stored on the printer
     *
     * @return ParameterInfo - container with value and units
     * @throws ConnectionException
     * @throws SettingsException
     */
    ParameterInfo getHeadResistance() throws ConnectionException, SettingsException;

    /**
     * Sets the head's resistance
     *
     * @param value int - new head resistance
     * @throws SettingsException
     */
    void setHeadResistance(int value) throws SettingsException;

    /**
     * Gets the printer's network parameters
     *
     * @return NetworkInfo - parameters
     * @throws SettingsException
     */
    NetworkInfo getNetworkParameters() throws SettingsException;

    /**
     * Gets the path's cleaning interval
     *
     * @param cleaningPath - cleaning path
     * @return ParameterInfo
     * @throws ConnectionException
     * @throws SettingsException
     */
    ParameterInfo getCleaningInterval(CleaningPath cleaningPath) throws ConnectionException, SettingsException;

    /**
     * Sets the path's cleaning interval
     *
     * @param cleaningPath  - cleaning path
     * @param intervalValue - new interval
     * @throws SettingsException
     */
    void setCleaningInterval(CleaningPath cleaningPath, int intervalValue) throws SettingsException;

    /**
     * Gets the smart card offset
     *
     * @return ParameterInfo - parameter
     * @throws ConnectionException
     * @throws SettingsException
     */
    ParameterInfo getSmartCardOffset() throws ConnectionException, SettingsException;

    /**
     * Sets the smart card offset
     *
     * @param offsetValue - new offset
     * @throws SettingsException
     */
    void setSmartCardOffset(int offsetValue) throws SettingsException;

    /**
     * Gets the current magnetic encoder offsets.
     *
     * @return MagneticEncoderOffsetInfo object detailing offsets.
     * @throws ConnectionException Thrown if issue occurs within connection channel
     * @throws SettingsException   Thrown if the settings could not be read
     * @throws ZebraCardException  Thrown if the magnetic offsets could not be retrieved
     */
    MagneticEncoderOffsetInfo getMagneticEncoderOffsets() throws ConnectionException, SettingsException, ZebraCardException;

    /**
     * Sets the magnetic encoder offsets given in the MagneticEncoderOffsetInfo param.
     *
     * @param magneticEncoderOffsetInfo MagneticEncoderOffsetInfo object containing the offsets
     * @throws SettingsException   Thrown if the settings could not be set
     * @throws ConnectionException Thrown if issue occurs within connection channel
     * @throws ZebraCardException  Thrown if there is an error sending magnetic offsets to printer
     */
    void setMagneticEncoderOffsets(MagneticEncoderOffsetInfo magneticEncoderOffsetInfo) throws SettingsException, ConnectionException, ZebraCardException;

    /**
     * Fetches current configuration string from the printer.
     *
     * @return String representing the printer configuration.
     * @throws ConnectionException Thrown if issue connecting
     * @throws ZebraCardException  Thrown if there is an error retrieving the configuration string
     */
    String getConfiguration() throws ConnectionException, ZebraCardException;

    /**
     * Sets the printer configuration.
     *
     * @param configurationString String representation of the printer configuration string.
     * @throws ConnectionException Thrown if issue connecting
     * @throws SettingsException   Thrown if the settings could not be set
     * @throws ZebraCardException  Thrown if there is an error sending the configuration string to printer
     */
    void setConfiguration(String configurationString) throws ConnectionException, SettingsException, ZebraCardException;

    /**
     * Fetches the wireless settings from the printer
     *
     * @return WirelessNetworkInfo
     * @throws SettingsException
     */
    WirelessNetworkInfo getWirelessParameters() throws SettingsException;

    /**
     * Sets the printer Wireless settings
     *
     * @param wirelessNetworkInfo WirelessNetworkInfo
     * @throws SettingsException
     * @throws ZebraCardException
     */
    void setWirelessParameters(WirelessNetworkInfo wirelessNetworkInfo) throws SettingsException, ZebraCardException;

    /**
     * Fetches the current power level for the specified panel.
     *
     * @param panelType PanelType enumeration specifying the desired panel to get power level for
     * @return ParameterInfo object detailing the power level of the specified panel
     * @throws ConnectionException Thrown if issue connecting to printer
     * @throws SettingsException   Thrown if the setting could not be read
     */
    ParameterInfo getPanelPowerLevel(PanelType panelType) throws ConnectionException, SettingsException;

    /**
     * Sets the power level for the desired panel.
     *
     * @param panelType  PanelType enumeration specifying the desired panel to set the power level for
     * @param parameters byte indicating the power level desired
     * @throws SettingsException Thrown if the setting could not be set
     */
    void setPanelPowerLevel(PanelType panelType, byte parameters) throws SettingsException;

    /**
     * Retrieves the settings pertaining to the OCP module's parameters
     *
     * @return OCPSettings object containing OCP module's parameters
     * @throws ConnectionException Thrown if issue with connection
     * @throws SettingsException   Thrown if the settings could not be read
     */
    OCPSettings getOCPParameters() throws ConnectionException, SettingsException;

    /**
     * Sets the OCP module's parameters
     *
     * @param ocpSettings OCPSettings object containing settings for OCP module
     * @throws SettingsException  Thrown if the settings could not be set
     * @throws ZebraCardException Thrown if issue submitting OCP settings to printer
     */
    void setOCPParameters(OCPSettings ocpSettings) throws SettingsException, ZebraCardException;

    /**
     * Gets the temperature offset for a transfer temperature type.
     *
     * @param transferType TransferTemperatureType specifying retrieval type
     * @return ParameterInfo object containing the temperature offset
     * @throws ConnectionException Thrown if error occurs sending command
     * @throws SettingsException   Thrown if the setting could not be read
     */
    ParameterInfo getTransferTemperatureOffset(TransferTemperatureType transferType) throws ConnectionException, SettingsException;

    /**
     * Set offset for a given transfer temperature type
     *
     * @param transferType TransferTemperatureType specifying set type
     * @param offset       Offset for desired transfer temperature type
     * @throws SettingsException Thrown if the setting could not be set
     */
    void setTransferTemperatureOffset(TransferTemperatureType transferType, int offset) throws SettingsException;

    /**
     * Retrieves card type information from the printer
     *
     * @param customCard CustomCard specifying the custom card
     * @return CardTypeInfo object
     * @throws SettingsException Thrown if the setting could not be read
     */
    CardTypeInfo getCustomCardConfiguration(CustomCard customCard) throws SettingsException;

    /**
     * Sets a custom card configuration.
     *
     * @param customCard CardTypeInfo object specifying the card configuration
     * @throws SettingsException  Thrown if the setting could not be set
     * @throws ZebraCardException Thrown if the card configuration could not be sent
     */
    void setCustomCardConfiguration(CardTypeInfo customCard) throws SettingsException, ZebraCardException;

    /**
     * Gets the ErrorControlLevel of the printer.
     *
     * @return An ErrorControlLevel enumeration representing the ErrorControlLevel of the printer.
     * @throws ConnectionException if connection has an error
     * @throws SettingsException   Thrown if the setting could not be read
     */
    ErrorControlLevel getErrorControlLevel() throws ConnectionException, SettingsException;

    /**
     * Sets the printer Error Control settings
     *
     * @param errorControlLevel - The ErrorControlLevel the printer should go into.
     * @throws SettingsException Thrown if the setting could not be set
     */
    void setErrorControlLevel(ErrorControlLevel errorControlLevel) throws SettingsException;

    /**
     * Gets the standby timeout
     *
     * @return Timeout specifying printer standby timeout
     * @throws ConnectionException Thrown if unable to open information channel
     * @throws SettingsException   Thrown if the setting could not be read
     */
    Timeout getStandbyTimeout() throws ConnectionException, SettingsException;

    /**
     * Retrieves printer capabilities
     *
     * @param capabilitiesType CapabilitiesType specific to get type
     * @return String detailing capability
     * @throws ConnectionException Thrown if issue with connection
     * @throws ZebraCardException  Thrown if the capabilities could not be retrieved
     */
    String getCapabilities(CapabilitiesType capabilitiesType) throws ConnectionException, ZebraCardException;

    /**
     * Sets the printer standby timeout.
     *
     * @param details Timeout specifying printer standby timeout.
     * @throws SettingsException Thrown if the setting could not be set
     */
    void setStandbyTimeout(Timeout details) throws SettingsException;

    /**
     * Sets the threshold value that counts down before a warning message indicates the user should clean the unit.
     *
     * @param value int specifying new clean warning threshold
     * @throws SettingsException Thrown if the setting could not be set
     */
    void setCleanWarningThreshold(int value) throws SettingsException;

    /**
     * Gets the threshold counter for printer prior to displaying clean warning message.
     *
     * @return ParameterInfo detailing the clean warning threshold
     * @throws ConnectionException Thrown if problem with connection
     * @throws SettingsException   Thrown if the setting could not be read
     */
    ParameterInfo getCleanWarningThreshold() throws ConnectionException, SettingsException;

    /**
     * Sets the active LUT table on the printer.
     *
     * @param table CalibrationTable specifying calibration table to make active
     * @throws SettingsException Thrown if the setting could not be set
     */
    void setActiveLUTTable(CalibrationTable table) throws SettingsException;

    /**
     * Retrieves the current active LUT calibration table
     *
     * @return CalibrationTable detailing active LUT info
     * @throws ConnectionException Thrown if unable to open specified connection
     * @throws SettingsException   Thrown if the setting could not be read
     */
    CalibrationTable getActiveLUTTable() throws ConnectionException, SettingsException;

    /**
     * Attempts to load a calibration table into the printer.
     *
     * @param calibrationData String containing file data
     * @throws ConnectionException If any connections issues occur
     * @throws ZebraCardException  Thrown if issue occurs sending calibration table to printer
     */
    void loadCalibrationTableData(String calibrationData) throws ConnectionException, ZebraCardException;

    /**
     * Sets the printer's network parameters
     *
     * @param networkInfo NetworkInfo parameters to set
     * @throws SettingsException  Thrown if the settings could not be set
     * @throws ZebraCardException if there was a problem sending the network setting changes
     */
    void setNetworkParameters(NetworkInfo networkInfo) throws SettingsException, ZebraCardException;

    /**
     * Returns a string containing the requested calibration table data from the printer.
     *
     * @param calibrationTable CalibrationTable desired to retrieve
     * @return String representing calibration table file data
     * @throws ConnectionException Thrown if issues with connection
     * @throws ZebraCardException  Thrown if the calibration table data could not be retrieved
     */
    String getCalibrationTableData(CalibrationTable calibrationTable) throws ConnectionException, ZebraCardException;

    /**
     * Retrieves all calibration table names from the printer
     *
     * @return Map from each CalibrationTable to its name
     * @throws ConnectionException Thrown if unable to open specified connection
     * @throws SettingsException   Thrown if the setting could not be read
     */
    Map<CalibrationTable, String> getCalibrationTableNames() throws ConnectionException, SettingsException;

    /**
     * Gets the image transfer type.
     *
     * @return The TransferType of the printer.
     * @throws ConnectionException Thrown if issue with connection
     * @throws SettingsException   Thrown if the setting could not be read
     */
    TransferType getImageTransferType() throws ConnectionException, SettingsException;

    /**
     * Gets the offset applied to the laminator for the specified LaminatorOffsetType.
     *
     * @param laminatorOffsetType LaminatorOffsetType specifying which laminator option to get
     * @return ParameterInfo detailing offset amount.
     * @throws ConnectionException if connection has an error
     * @throws SettingsException   Thrown if the setting could not be read
     */
    ParameterInfo getLaminatorOffset(final LaminatorOffsetType laminatorOffsetType) throws ConnectionException, SettingsException;

    /**
     * Sets the offset applied to the laminator for the specified LaminatorOffsetType.
     *
     * @param laminatorOffsetType LaminatorOffsetType specifying which laminator option to set
     * @param value               Offset amount.
     * @throws SettingsException Thrown if the setting could not be set
     */
    void setLaminatorOffset(final LaminatorOffsetType laminatorOffsetType, final int value) throws SettingsException;
}
