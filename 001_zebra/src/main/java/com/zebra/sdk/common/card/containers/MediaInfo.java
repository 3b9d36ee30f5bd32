/*
 * Describes a media item: text identifiers, type, initial size and panels remaining.
 */
package com.zebra.sdk.common.card.containers;

public class MediaInfo {
    public String description;
    public String partNumber;
    public String oemCode;
    public String type;
    public int initialSize;
    public int panelsRemaining;
}
