/*
 * Groups magnetic encoding settings: the card side, coercivity, a data format for each of tracks 1
 * to 3, the encoding type and a verify flag.
 */
package com.zebra.sdk.common.card.containers;

import com.zebra.sdk.common.card.enumerations.CardSide;
import com.zebra.sdk.common.card.enumerations.CoercivityType;
import com.zebra.sdk.common.card.enumerations.DataFormat;
import com.zebra.sdk.common.card.enumerations.EncodingType;

public class MagConfigInfo {
    public CardSide side;
    public CoercivityType coercivity;
    public DataFormat track1Format;
    public DataFormat track2Format;
    public DataFormat track3Format;
    public boolean verify;
    public EncodingType encodingType;
}
