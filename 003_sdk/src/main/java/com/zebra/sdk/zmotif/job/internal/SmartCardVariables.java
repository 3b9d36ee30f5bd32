package com.zebra.sdk.zmotif.job.internal;

import com.zebra.sdk.common.card.enumerations.CardSide;

/**
 * Holds one "smart" element of the job XML: the smart card encoding on a card side.
 */
public class SmartCardVariables {

	private final CardSide side;
	private final String type;
	private final boolean program;

	/**
	 * @param side    Card side of the chip.
	 * @param type    Smart card type, e.g. "contact"; "none" adds no element.
	 * @param program Value of the element's program flag (the job code passes its smart-card-only
	 *                flag here).
	 */
	public SmartCardVariables(CardSide side, String type, boolean program) {
		this.side = side;
		this.type = type;
		this.program = program;
	}

	/** Return the card side */
	public CardSide getSide() {
		return this.side;
	}

	/** Return the smart card type */
	public String getType() {
		return this.type;
	}

	/** Return the program flag */
	public boolean getProgram() {
		return this.program;
	}
}
