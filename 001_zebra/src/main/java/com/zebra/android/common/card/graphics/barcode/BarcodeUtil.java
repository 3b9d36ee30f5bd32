/*
 * Declares what a linear barcode drawer offers: three drawBarcode overloads, from size only up to
 * a positioned box with ZXing encode hints, plus the Typeface, the text size and a
 * HumanReadablePlacement setting.
 */
package com.zebra.android.common.card.graphics.barcode;

import android.graphics.Typeface;

import com.google.zxing.EncodeHintType;
import com.zebra.android.common.card.graphics.barcode.enumerations.HumanReadablePlacement;
import com.zebra.android.common.card.graphics.barcode.enumerations.Rotation;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;

import java.util.Map;

public interface BarcodeUtil {

	public void drawBarcode(String data, int width, int height,
			Rotation rotation) throws ZebraCardException;

	public void drawBarcode(String data, int x, int y, int width, int height,
			Rotation rotation) throws ZebraCardException;

	/**
	 * Only this overload takes a map of ZXing EncodeHintType values; the other two offer no way to
	 * pass hints.
	 */
	public void drawBarcode(String data, int x, int y, int width, int height,
			Rotation rotation, Map<EncodeHintType, Object> hints)
			throws ZebraCardException;

	public Typeface getFont();

	public void setFont(Typeface font);

	public float getTextSize();

	public void setTextSize(float fontSize);

	public void setMessagePosition(HumanReadablePlacement placement);
}
