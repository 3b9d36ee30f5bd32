package com.zebra.sdk.common.card.enumerations;

/**
 * The LaminatorOffsetType enumerated type selects a laminator X offset setting.
 */
public enum LaminatorOffsetType {

	/** Coarse X offset shared by both laminates ("lamination.laminate_common.coarse_x_offset") */
	CoarseX,

	/** Fine X offset of the top laminate */
	TopXFine,

	/** Fine X offset of the bottom laminate */
	BottomXFine
}
