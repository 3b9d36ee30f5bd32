/*
 * Holds a smart card serial number and the contact and contactless encoder types.
 */
package com.zebra.sdk.common.card.containers;

import com.zebra.sdk.common.card.enumerations.SmartCardEncoderType;

public class SmartCardInfo {
    public String serialNumber;
    public SmartCardEncoderType contactEncoder;
    public SmartCardEncoderType contactlessEncoder;
}
