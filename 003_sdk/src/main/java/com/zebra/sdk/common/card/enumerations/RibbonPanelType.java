package com.zebra.sdk.common.card.enumerations;

/**
 * The RibbonPanelType enumerated type selects the colour ribbon panel whose intensity is read or
 * set on a zxp printer.
 */
public enum RibbonPanelType {

	/** Yellow panel */
	Yellow,

	/** Magenta panel */
	Magenta,

	/** Cyan panel */
	Cyan,

	/** Black (K resin) panel */
	Black
}
