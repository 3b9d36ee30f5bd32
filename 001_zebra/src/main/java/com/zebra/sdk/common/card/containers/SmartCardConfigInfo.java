/*
 * Pairs a smart card type with a card side.
 */
package com.zebra.sdk.common.card.containers;

import com.zebra.sdk.common.card.enumerations.CardSide;
import com.zebra.sdk.common.card.enumerations.SmartCardType;

public class SmartCardConfigInfo {
    public SmartCardType type;
    public CardSide side;
}
