package com.zebra.sdk.common.card.containers;

import com.zebra.sdk.common.card.enumerations.CardDestination;
import com.zebra.sdk.common.card.enumerations.CardSource;
import com.zebra.sdk.common.card.enumerations.DataSource;

import java.util.EnumSet;

/**
 * Contains the card handling settings of a job.
 */
public class JobConfigInfo {

	/**
	 * Where the card goes when the job is done.
	 */
	public CardDestination cardDestination;

	/**
	 * Where the card is picked from.
	 */
	public CardSource cardSource;

	/**
	 * Card thickness (same unit as the "card.thickness" setting).
	 */
	public int cardThickness;

	/**
	 * Card type, as the "card.type" setting text.
	 */
	public String cardType;

	/**
	 * Sources to read data from (magnetic tracks, barcode).
	 */
	public EnumSet<DataSource> dataSource;

	/**
	 * True to delete the job from the printer once it has printed.
	 */
	public boolean deleteJob;
}
