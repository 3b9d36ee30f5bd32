/*
 * Declares laminator operations: calibration, reading card counts, information, status and sensor
 * data, and reading, setting or resetting configuration. Each method reports failure by throwing
 * ZebraCardException.
 */
package com.zebra.sdk.common.card.laminator;

import com.zebra.sdk.common.card.containers.LaminatorCardCountInfo;
import com.zebra.sdk.common.card.containers.LaminatorInfo;
import com.zebra.sdk.common.card.containers.ParameterInfo;
import com.zebra.sdk.common.card.enumerations.LaminatorOffsetType;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;

import java.util.Map;

public interface LaminatorUtil {

    public void calibrateLaminate() throws ZebraCardException;

    public LaminatorCardCountInfo getCardCount() throws ZebraCardException;

    public LaminatorInfo getInformation() throws ZebraCardException;

    /**
     * Offsets are addressed by LaminatorOffsetType; getOffset returns a ParameterInfo while
     * setOffset takes a plain int.
     */
    public ParameterInfo getOffset(LaminatorOffsetType offsetType) throws ZebraCardException;

    /**
     * Sensor states and sensor values both come back as String-to-String maps.
     */
    public Map<String, String> getSensorStates() throws ZebraCardException;

    public Map<String, String> getSensorValues() throws ZebraCardException;

    public String getStatus() throws ZebraCardException;

    public void setOffset(LaminatorOffsetType offsetType, int offset) throws ZebraCardException;

    public void restoreDefaultConfiguration() throws ZebraCardException;
}
