/*
 * Declares the device-level operations on a ZMotif card printer: clearing errors and the reject
 * bin counter, reading card types, memory, logs and wireless state, resuming from standby,
 * scanning for access points and detecting a barcode reader. In ZmotifDeviceUtilImpl each of these
 * calls locks, opens the connection, does its work, then closes and unlocks before returning, so
 * callers never open or close the connection themselves.
 */
package com.zebra.sdk.zmotif.device;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.containers.AlarmInfo;
import com.zebra.sdk.common.card.containers.CardTypeInfo;
import com.zebra.sdk.common.card.containers.MemoryInfo;
import com.zebra.sdk.common.card.containers.WirelessAccessPointInfo;
import com.zebra.sdk.common.card.enumerations.LogType;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.settings.SettingsException;

import java.util.List;
import java.util.Map;

/**
 * The {@link DeviceUtilZmotif} interface defines the contract for a utility that provides access to various device settings.
 */
public interface DeviceUtilZmotif
{
    /**
     * Returns the alarm code the printer reported after the clear, together with its status
     * message text.
     */
    public AlarmInfo clearError() throws ConnectionException, ZebraCardException;

    public void clearRejectBinCounter() throws ConnectionException, SettingsException, ZebraCardException;

    public List<String> getAvailableCardTypes() throws ConnectionException, SettingsException, ZebraCardException;

    public MemoryInfo getAvailableMemory() throws ConnectionException, SettingsException, ZebraCardException;

    /**
     * The implementation rejects a null or empty cardType with ZebraCardException 65008.
     */
    public CardTypeInfo getCardTypeInformation(String cardType) throws ConnectionException, SettingsException, ZebraCardException, ZebraIllegalArgumentException;

    public String getLog(LogType logType, boolean includeAllEntries) throws ConnectionException, ZebraCardException;

    public Map<String, String> getWirelessRadioStatus() throws ConnectionException, SettingsException, ZebraCardException;
    
    public Map<String, String> getWirelessStatus() throws ConnectionException, SettingsException, ZebraCardException;
    
    public void resumeFromStandby() throws ConnectionException, ZebraCardException;
    
    public List<WirelessAccessPointInfo> scanWirelessAccessPoints(int timeoutInSeconds) throws ConnectionException, SettingsException, ZebraCardException;
    
    public boolean hasBarcodeReader() throws ConnectionException, SettingsException, ZebraCardException;
}
