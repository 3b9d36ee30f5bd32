/*
 * Holds card counters: total cards, cards rejected, and cards in the reject bin.
 */
package com.zebra.sdk.common.card.containers;

public class CardCountInfo {
    public int cardsInRejectBin;
    public int cardsRejected;
    public int totalCards;
}
