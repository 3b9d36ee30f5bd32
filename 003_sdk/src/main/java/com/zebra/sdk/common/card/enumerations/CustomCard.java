package com.zebra.sdk.common.card.enumerations;

/**
 * The CustomCard enumerated type selects one of the two user-defined card types of a zmotif
 * printer.
 */
public enum CustomCard {

	/** First custom card ("cards.card[1].*" settings) */
	Custom1,

	/** Second custom card ("cards.card[2].*" settings) */
	Custom2
}
