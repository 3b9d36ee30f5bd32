package com.zebra.sdk.common.card.containers;

import com.zebra.sdk.common.card.enumerations.MediaType;

/**
* Contains media information.
*/
public class MediaInfo {

    /**
     * Part number.
     */
    public String partNumber;
    
    /**
     * OEM code.
     */
    public String oemCode;

    /**
     * Description.
     */
    public String description;

    /**
     * Type of media.
     */
    public MediaType type;

    /**
     * Initial card count.
     */
    public int initialSize;

    /**
     * Remaining card count.
     */
    public int panelsRemaining;
}
