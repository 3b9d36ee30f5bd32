package com.zebra.sdk.common.card.enumerations;

/**
 * The PanelType enumerated type selects the ribbon panel whose power level is read or set. Each
 * constant matches one "*_PANEL_POWER_ADJ_*" printer setting.
 */
public enum PanelType {

	/** Yellow panel */
	Yellow,

	/** Magenta panel */
	Magenta,

	/** Cyan panel */
	Cyan,

	/** Black resin panel, front side */
	KResinFront,

	/** Black resin panel, back side */
	KResinBack,

	/** Black dye panel */
	KDye,

	/** Overlay panel */
	Overlay,

	/** UV panel, front side */
	UVFront,

	/** UV panel, back side */
	UVBack,

	/** Inhibit panel */
	Inhibit,

	/** Helper panel */
	Helper,

	/** White (X) resin panel */
	XResin
}
