package com.zebra.sdk.zmotif.device;

import com.zebra.sdk.common.card.containers.AlarmInfo;
import com.zebra.sdk.common.card.containers.CardTypeInfo;
import com.zebra.sdk.common.card.containers.MemoryInfo;
import com.zebra.sdk.common.card.containers.WirelessAccessPointInfo;
import com.zebra.sdk.common.card.enumerations.LogType;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;

import java.util.List;
import java.util.Map;

/**
 * Device-level queries and controls for a ZMotif printer. Every method declares
 * ZebraCardException, so device, connection and argument failures all reach the caller as that one
 * type. The maps returned by the wireless methods pair each setting name with its configured
 * value.
 */
public interface DeviceUtilZmotif {
    /**
     * This method clears the first printer error encountered.
     * 
     */
    AlarmInfo clearError() throws ZebraCardException;

    /**
     * Clears the reject bin counter.
     * 
     */
    void clearRejectBinCounter() throws ZebraCardException;

    /**
     * This method gets a list of all of the card types supported.
     */
    List<String> getAvailableCardTypes() throws ZebraCardException;


    /**
     * This method gets that available memory.
     */
    MemoryInfo getAvailableMemory() throws ZebraCardException;


    /**
     * This method gets the information for a provided card type.
     * 
     */
    CardTypeInfo getCardTypeInformation(final String cardType)
            throws ZebraCardException;


    /**
     * This method gets the requested log.
     * 
     * @param logType The type of log to retrieve.
     * @param acknowledge Clears any alarms.
     *
     */
    String getLog(final LogType logType, final boolean acknowledge)
            throws ZebraCardException;


    /**
     * This method returns a list of WLAN access points on demand.
     * 
     * @param timeout_seconds Sets a timeout in seconds.
     *
     */
    List<WirelessAccessPointInfo> 
            scanWirelessAccessPoints(final int timeout_seconds)
            throws ZebraCardException;


    /**
     * This method returns a map of the all of the wireless values, their name and their current configured setting.
     */
    Map<String, String> getWirelessStatus() throws ZebraCardException;


    /**
     * This method returns a map of all the wireless radio values, their name and their current configured setting.
     */
    Map<String, String> getWirelessRadioStatus() throws ZebraCardException;


    /**
     * This method resumes printer from a standby state.
     */
    void resumeFromStandby() throws ZebraCardException;

    /**
     * Reports whether the printer has a barcode reader. Like the other methods, it fails with
     * ZebraCardException rather than returning false when the device cannot be queried.
     */
    boolean hasBarcodeReader() throws ZebraCardException;
}
