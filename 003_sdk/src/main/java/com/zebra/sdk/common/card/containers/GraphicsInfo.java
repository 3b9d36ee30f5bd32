package com.zebra.sdk.common.card.containers;

import com.zebra.sdk.common.card.enumerations.CardSide;
import com.zebra.sdk.common.card.enumerations.GraphicType;
import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.graphics.ZebraCardImageI;

/**
 * Contains one image layer of a print job.
 */
public class GraphicsInfo {

	/**
	 * Card side the layer is printed on.
	 */
	public CardSide side;

	/**
	 * Ribbon panel / print type used for the layer.
	 */
	public PrintType printType;

	/**
	 * Kind of image data; NA for a layer without image (fill, overlay, inhibit).
	 */
	public GraphicType graphicType;

	/**
	 * Image data; may stay null only when graphicType is NA.
	 */
	public ZebraCardImageI graphicData;

	/**
	 * Horizontal offset of the image.
	 */
	public int xOffset;

	/**
	 * Vertical offset of the image.
	 */
	public int yOffset;

	/**
	 * Image opacity.
	 */
	public int opacity;

	/**
	 * Fill colour of the panel. -1 (the default) means no fill; the job XML builder leaves the
	 * fill attribute out for -1, whereas 0 would fill colour panels with black.
	 */
	public int fillColor = -1;

	/**
	 * Panel preheat. -255 (the default) means "not given", so the job uses the preheat settings.
	 */
	public int preheat = -255;

	/**
	 * True to print UV panels over the other panels.
	 */
	public boolean overprint;
}
