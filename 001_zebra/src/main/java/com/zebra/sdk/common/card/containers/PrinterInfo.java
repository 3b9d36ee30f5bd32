/*
 * Collects printer identity as plain strings: vendor, model, serial numbers, firmware and
 * component versions, MAC address and OEM code.
 */
package com.zebra.sdk.common.card.containers;

public class PrinterInfo {
    public String vendor;
    public String model;
    public String serialNumber;
    public String printheadSerialNumber;
    public String firmwareVersion;
    public String mediaVersion;
    public String heaterVersion;
    public String zmotifVersion;
    public String macAddress;
    public String oemCode;
}
