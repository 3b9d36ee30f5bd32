/*
 * Declares laminator operations on a ZMotif printer: calibration, restoring defaults, and reading
 * card counts, firmware and serial details, sensor states and values, and status. In
 * ZmotifLaminatorUtilImpl every one of these methods first checks that the printer reports a
 * laminator and throws ZebraCardException 17001 when it does not.
 */
package com.zebra.sdk.zmotif.device;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.containers.LaminatorCardCountInfo;
import com.zebra.sdk.common.card.containers.LaminatorInfo;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.settings.SettingsException;

import java.util.Map;

/**
 * The {@link LaminatorUtilZmotif} interface defines the contract for a utility that provides access to various laminator settings and functionality.
 */
public interface LaminatorUtilZmotif
{
    /**
     * Calibrates the top, the bottom or both laminate sides, chosen from which laminate types the
     * printer reports as installed.
     */
    public void calibrateLaminate() throws ConnectionException, SettingsException, ZebraCardException;
    
    public LaminatorCardCountInfo getLaminatorCardCount() throws ConnectionException, SettingsException, ZebraCardException;
    
    public LaminatorInfo getLaminatorInformation() throws ConnectionException, SettingsException, ZebraCardException;
    
    public Map<String, String> getLaminatorSensorStates() throws ConnectionException, SettingsException, ZebraCardException;
    
    public Map<String, String> getLaminatorSensorValues() throws ConnectionException, SettingsException, ZebraCardException;
    
    public String getLaminatorStatus() throws ConnectionException, SettingsException, ZebraCardException;
    
    public void restoreLaminatorDefaultConfiguration() throws ConnectionException, SettingsException, ZebraCardException;
}
