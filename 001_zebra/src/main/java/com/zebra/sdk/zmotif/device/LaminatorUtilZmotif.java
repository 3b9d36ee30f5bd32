package com.zebra.sdk.zmotif.device;

import com.zebra.sdk.common.card.containers.LaminatorCardCountInfo;
import com.zebra.sdk.common.card.containers.LaminatorInfo;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;

import java.util.Map;

/**
 * Laminator operations for a ZMotif printer. Every method declares ZebraCardException, so callers
 * handle calibration, counts, sensor reads and default restore the same way. The two sensor
 * methods return name-to-value maps.
 */
public interface LaminatorUtilZmotif {
    /**
     * This method calibrates the laminator.
     * 
     */
    void calibrateLaminate() throws ZebraCardException;


    /**
     * This method gets the counts from the laminator.
     * 
     */
    LaminatorCardCountInfo getLaminatorCardCount() throws ZebraCardException;

    /**
     * This method gets the information from the laminator.
     * 
     * 
     */
    LaminatorInfo getLaminatorInformation() throws ZebraCardException;


    /**
     * This method gets the state values from the laminator.
     * 
     * 
     */
    Map<String, String> getLaminatorSensorStates() throws ZebraCardException;


    /**
     * This method gets the sensor values from the laminator.
     * 
     * 
     */
    Map<String, String> getLaminatorSensorValues() throws ZebraCardException;


    /**
     * This method gets the status of the laminator.
     * 
     * 
     */
    String getLaminatorStatus() throws ZebraCardException;


    /**
     * This method restores the laminator default configuration.
     * 
     * 
     */
    void restoreLaminatorDefaultConfiguration() throws ZebraCardException;
}
