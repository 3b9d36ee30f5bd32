package com.zebra.sdk.common.card.containers;

/**
 * Plain holder; a field left null means that value was not set.
 */
public class SmartCardInfo {
    public String serialNumber;
    public String contactEncoder;
    public String contactlessEncoder;
}
