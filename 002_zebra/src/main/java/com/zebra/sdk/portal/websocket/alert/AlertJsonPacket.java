package com.zebra.sdk.portal.websocket.alert;

import com.google.gson.annotations.SerializedName;

/**
 * Data holder mapped by Gson. The SerializedName values are the JSON keys read and written, so
 * renaming a Java field keeps the format but changing an annotation does not.
 */
public class AlertJsonPacket {
    /*
     * All other standard alert fields, but only those filled with a relevant value will be serialized.
     * The gson library, setup the way we use it, will auto-ignore null values.
     */
    @SerializedName("condition")
    public String condition;

    @SerializedName("type")
    public String alertType;

    /**
     * The printer's serial number
     */
    @SerializedName("unique_id")
    public String serialNumber;

    /**
     * Kept as a plain string, so no date parsing happens when the packet is read.
     */
    @SerializedName("time_stamp")
    public String timeStamp;

    /**
     * The name of the setting, such as "on" or "host_status"
     */
    @SerializedName("setting_name")
    public String settingName;

    /**
     * The new setting value, such as "1,6,...".
     * The value will be stored as a string, regardless of how it is serialized or deserialized at the server.
     */
    @SerializedName("setting_value")
    public String settingValue;

    /**
     * Indicates if this packet was originally deserialized with SGD data
     * @return whether this alert packet came with SGD set/get data
     */
    public boolean containsSgdData() {
        //If one thing is filled, then they should all be filled although SettingValue could be filled with an empty string
        return settingName != null;
    }
}
