package com.zebra.sdk.common.card.containers;

/**
 * Contains the laminator card counters.
 */
public class LaminatorCardCountInfo {

	/**
	 * Number of cards laminated.
	 */
	public int cardsLaminated;

	/**
	 * Number of cards that passed through the laminator.
	 */
	public int cardsProcessed;
}
