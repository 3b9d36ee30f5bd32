package com.zebra.sdk.common.card.enumerations;

/**
 * The DataCharParity enumerated type specifies the character parity of a magnetic track. The
 * "mag.trackN.parity" settings hold the constant name, which goes lower-cased into the job XML.
 */
public enum DataCharParity {

	/** Even parity */
	Even,

	/** Odd parity */
	Odd,

	/** No parity bit */
	None
}
