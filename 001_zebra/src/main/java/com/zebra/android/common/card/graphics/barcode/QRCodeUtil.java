package com.zebra.android.common.card.graphics.barcode;

import com.google.zxing.EncodeHintType;
import com.zebra.android.common.card.graphics.barcode.enumerations.Rotation;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;

import java.util.Map;

/**
 * The Interface QRCodeUtil.
 *
 */
public interface QRCodeUtil {

	/**
	 * Draw barcode.
	 *
	 * @param data the Data
	 * @param width the Width
	 * @param height the Height
	 * @param rotation the Rotation
	 * @throws ZebraCardException the zebra card exception
	 */
	public void drawBarcode(String data, int width, int height,
			Rotation rotation) throws ZebraCardException;

	/**
	 * Draw barcode.
	 *
	 * @param data the Data
	 * @param x the X
	 * @param y the Y
	 * @param width the Width
	 * @param height the Height
	 * @param rotation the Rotation
	 * @throws ZebraCardException the zebra card exception
	 */
	public void drawBarcode(String data, int x, int y, int width, int height,
			Rotation rotation) throws ZebraCardException;

	/**
	 * Draw barcode.
	 *
	 * @param data the Data
	 * @param x the X
	 * @param y the Y
	 * @param width the Width
	 * @param height the Height
	 * @param rotation the Rotation
	 * @param hints the Encoding hints
	 * @throws ZebraCardException the zebra card exception
	 */
	public void drawBarcode(String data, int x, int y, int width, int height,
			Rotation rotation, Map<EncodeHintType, Object> hints)
			throws ZebraCardException;

}
