/*
 * Three placement choices, top, bottom or none, taken by BarcodeUtil.setMessagePosition.
 */
package com.zebra.android.common.card.graphics.barcode.enumerations;

public enum HumanReadablePlacement {
	BOTTOM, NONE, TOP;
}
