package com.zebra.sdk.common.card.containers;

/**
 * The MagTrackData class represents the data that was read during a locate and read operation that read the magnetic
 * tracks of a card.
 */
public class MagTrackData {
    /**
     * Each field is null until set, for example when that track was not read.
     */
    public String track1Data;
    public String track2Data;
    public String track3Data;
}
