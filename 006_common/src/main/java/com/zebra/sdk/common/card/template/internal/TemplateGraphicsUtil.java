/*
 * Turns a parsed template into a TemplateJob holding job settings, per-side settings and a list of
 * rendered graphics. populateTemplateSideInfo fills each side's kMode, orientation, rotation and
 * sharpness with defaults and writes them back into the template. populateGraphicsData reads
 * side.orientation and side.rotation, so running populateTemplateSideInfo first gives those fields
 * values. For each side, populateGraphicsData sorts the elements through the helper. For each of
 * that side's print types, it draws the elements tagged with that print type onto a fresh graphics
 * surface and appends the image as a GraphicsInfo. Barcode options come from TemplateBarcodeUtil,
 * and fonts and alignment from TemplateTextUtil.
 */
package com.zebra.sdk.common.card.template.internal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.containers.GraphicsInfo;
import com.zebra.sdk.common.card.containers.JobConfigInfo;
import com.zebra.sdk.common.card.containers.JobSideConfigInfo;
import com.zebra.sdk.common.card.containers.TemplateJob;
import com.zebra.sdk.common.card.enumerations.CardDestination;
import com.zebra.sdk.common.card.enumerations.CardSide;
import com.zebra.sdk.common.card.enumerations.CardSource;
import com.zebra.sdk.common.card.enumerations.GraphicType;
import com.zebra.sdk.common.card.enumerations.ImageRotation;
import com.zebra.sdk.common.card.enumerations.KOptimizationType;
import com.zebra.sdk.common.card.enumerations.OrientationType;
import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.enumerations.SharpeningLevel;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.graphics.ZebraCardGraphics;
import com.zebra.sdk.common.card.graphics.ZebraCardImage;
import com.zebra.sdk.common.card.graphics.ZebraCardImageI;
import com.zebra.sdk.common.card.graphics.ZebraGraphics;
import com.zebra.sdk.common.card.graphics.ZebraGraphicsI;
import com.zebra.sdk.common.card.graphics.barcode.BarcodeUtil;
import com.zebra.sdk.common.card.graphics.barcode.ZebraBarcodeFactory;
import com.zebra.sdk.common.card.graphics.enumerations.PrinterModel;
import com.zebra.sdk.common.card.graphics.enumerations.RotationType;
import com.zebra.sdk.common.card.graphics.enumerations.TextAlignment;
import com.zebra.sdk.common.card.graphics.utilities.internal.ImageUtils;
import com.zebra.sdk.common.card.job.template.internal.Template;
import com.zebra.sdk.common.card.job.template.internal.TemplateBarcode;
import com.zebra.sdk.common.card.job.template.internal.TemplateEllipse;
import com.zebra.sdk.common.card.job.template.internal.TemplateFont;
import com.zebra.sdk.common.card.job.template.internal.TemplateGraphic;
import com.zebra.sdk.common.card.job.template.internal.TemplateLine;
import com.zebra.sdk.common.card.job.template.internal.TemplatePrintData;
import com.zebra.sdk.common.card.job.template.internal.TemplatePrintType;
import com.zebra.sdk.common.card.job.template.internal.TemplateRectangle;
import com.zebra.sdk.common.card.job.template.internal.TemplateSide;
import com.zebra.sdk.common.card.job.template.internal.TemplateText;
import com.zebra.sdk.common.card.printer.ZebraCardPrinter;
import com.zebra.sdk.common.card.utilities.internal.FileUtils;
import com.zebra.sdk.common.card.utilities.internal.StringUtils;
import com.zebra.sdk.settings.SettingsException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Keeps no drawing state between calls apart from the helper, because each populateGraphicsData
 * call builds and closes its own graphics objects.
 */
public class TemplateGraphicsUtil {

	/**
	 * Template opacity runs from 0 to 100 and becomes transparency as 100 minus opacity, so
	 * opacity 75 draws with transparency 25 and opacity 100 with transparency 0.
	 */
	private static final int MAX_OPACITY = 100;

	/**
	 * Set once by the constructor and used for sorting side data, mapping print types, testing
	 * file extensions and reading image bytes; a null helper makes populateGraphicsData throw
	 * NullPointerException.
	 */
	private TemplateHelperUtil templateHelper = null;

	public TemplateGraphicsUtil(TemplateHelperUtil helper) {
		this.templateHelper = helper;
	}

	/**
	 * Replaces any earlier jobInfo; an empty destination or source is left null, not defaulted.
	 */
	public void populateTemplateJobInfo (Template template, TemplateJob templateInfo){
		
		templateInfo.jobInfo = new JobConfigInfo();
		
		templateInfo.jobInfo.cardDestination = StringUtils.isNullOrEmpty(template.cardDestination)? null: CardDestination.fromString(template.cardDestination);
		templateInfo.jobInfo.cardSource = StringUtils.isNullOrEmpty(template.cardSource)? null: CardSource.fromString(template.cardSource);
		// A thickness of zero or below falls back to 30, so 0 or -5 gives 30 while 20 stays 20.
		templateInfo.jobInfo.cardThickness = template.cardThickness <= 0? 30: template.cardThickness;
		templateInfo.jobInfo.cardType = Integer.toString(template.cardType);
		// template.delete is dereferenced directly, so it must be non-null; "yes" or "true" in any
		// case sets deleteJob, and anything else clears it.
		templateInfo.jobInfo.deleteJob = template.delete.equalsIgnoreCase("yes") || template.delete.equalsIgnoreCase("true");
	}
	
	/**
	 * Iterates template.sides without a null check, unlike populateGraphicsData, so sides must be
	 * non-null here. Each normalized value is also written back into the side, so later readers
	 * see a default in place of an empty string.
	 */
	public void populateTemplateSideInfo (Template template, TemplateJob templateInfo){

		templateInfo.jobSideInfo = new HashMap <CardSide, JobSideConfigInfo> ();
		for (TemplateSide side : template.sides) {
			
			JobSideConfigInfo sideInfo = new JobSideConfigInfo();
			
			sideInfo.kMode = StringUtils.isNullOrEmpty(side.kMode)? KOptimizationType.Mixed: KOptimizationType.fromString(side.kMode);
			// The write-back turns an empty kMode into Mixed's string form, and the next three
			// fields follow the same pattern.
			side.kMode = sideInfo.kMode.toString();
			
			sideInfo.orientation = StringUtils.isNullOrEmpty(side.orientation)? OrientationType.Landscape: OrientationType.fromString(side.orientation);
			side.orientation = sideInfo.orientation.toString();
			
			// An empty rotation means 0; a non-numeric string throws NumberFormatException before
			// the map is touched.
			sideInfo.rotation = ImageRotation.fromInteger(StringUtils.isNullOrEmpty(side.rotation)? 0: Integer.parseInt(side.rotation));
			side.rotation = sideInfo.rotation.toString();
			
			sideInfo.sharpness = StringUtils.isNullOrEmpty(side.sharpness)? SharpeningLevel.Normal: SharpeningLevel.fromString(side.sharpness);
			side.sharpness = sideInfo.sharpness.toString();

			// Keys come from the side name, so two sides with the same name leave only the later
			// side's settings.
			templateInfo.jobSideInfo.put(CardSide.fromString(side.name), sideInfo);
		}
	}
		
	/**
	 * Produces at most one GraphicsInfo per side and print type: a BMP when something was drawn,
	 * an NA entry for an imageless Helper or Overlay, and nothing otherwise. graphicsData is a new
	 * list even when there are no sides.
	 */
	@SuppressWarnings("deprecation")
	public void populateGraphicsData (Context context, ZebraCardPrinter printer, Template template, TemplateJob job) throws ConnectionException, IllegalArgumentException, IllegalAccessException, SettingsException, ZebraCardException, FileNotFoundException, IOException {

		ZebraGraphics g = null;

		try {
			job.graphicsData = new ArrayList <GraphicsInfo> ();
			if (template.sides != null && template.sides.size() > 0){

				// Only this first graphics object is built with the printer, to read the printer
				// model; later ones are built without a printer and given this model.
				g = new ZebraCardGraphics(printer);
				PrinterModel pm = ((ZebraCardGraphics)g).getPrinterModel();
				for (TemplateSide side : template.sides){

					// Sort the print data for this side. Each side can have unordered and ordered elements.
					// Unordered elements are drawn first, followed by ordered elements.
					TemplatePrintData printData = this.templateHelper.sortPrintData(side);

					for (TemplatePrintType printType : side.printTypes){

						PrintType pt = this.templateHelper.getTemplateObjectPrintType(printType);

						// Set the print type to use when drawing each element.
						printType.setPrintType(pt);
						// A Helper or Overlay that carries graphic data is drawn like any other
						// print type. Only one without graphic data takes the NA branch below.
						if (pt == PrintType.Helper || pt == PrintType.Overlay) {

							// Without graphic data for a Helper or Overlay print type, no image is drawn.
							if (printType.graphicData == null) {

								// Add the graphic with type NA.
								GraphicsInfo graphics = new GraphicsInfo();
								graphics.side = CardSide.fromString(side.name);
								graphics.graphicType = GraphicType.NA;
								graphics.printType = pt;
								graphics.graphicData = null;

								// Use the fill color if one is given.
								if(!StringUtils.isNullOrEmpty(printType.fill))
									graphics.fillColor = ImageUtils.integerFromColorString(printType.fill);
								job.graphicsData.add(graphics);

								// The continue skips the close at the end of the loop, so a
								// still-open g is carried into the next print type; the finally
								// block closes it if it is never reached.
								continue;
							}
						}

						// g is null here after an earlier print type closed it; the replacement
						// has no printer connection but keeps the model read at the start.
						if (g == null) {
							g = new ZebraCardGraphics(null);
							g.setPrinterModel(pm);
						}

						// Keep a clone of the graphics object in the job, then initialize the graphics object.
						try {
							// The clone is taken before initialize and is overwritten for each
							// drawn print type, so the job ends up holding the clone from the last
							// print type reached.
							job.zebraCardGraphics = (ZebraGraphicsI)((ZebraCardGraphics)g).clone();
						} catch (CloneNotSupportedException e) {
							throw new ZebraCardException(e.getLocalizedMessage(), e);
						}
						g.initialize(context, 0, 0, OrientationType.fromString(side.orientation), pt, (Integer)null);
						g.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
						
						boolean useSwatchDrawMode = false;

						// Draw the objects on the graphics
						boolean addObject1 = drawTemplateGraphics(g, pt, printData.unorderedData, template.fonts);
						// Both calls are made before the results are combined, so ordered elements
						// are always drawn, after and above the unordered ones; writing the calls
						// inside a single || would skip the second when the first drew something.
						boolean addObject2 = drawTemplateGraphics(g, pt, printData.orderedData, template.fonts);
						boolean addObjects = addObject1 || addObject2;
						
						// When no element matched this print type, no image is created and no
						// entry is added for it.
						if (addObjects) {

							// Create the image from the graphics object
							ZebraCardImageI bmpImage = g.createImage();
							
							// Only add the graphic if an image has been created from the graphics object
							if (bmpImage != null) {

								// Rotate the image if necessary
								bmpImage = this.rotateImage(g, side, bmpImage);

								// Add the graphic
								GraphicsInfo graphics = new GraphicsInfo();
								graphics.side = CardSide.fromString(side.name);
								graphics.graphicType = GraphicType.BMP;
								graphics.printType = pt;
										
								if(!StringUtils.isNullOrEmpty(printType.fill))
									graphics.fillColor = ImageUtils.integerFromColorString(printType.fill);
								
								// preheat must be numeric when present, or Integer.parseInt throws
								// NumberFormatException and ends the whole call.
								if (!StringUtils.isNullOrEmpty(printType.preheat))
									graphics.preheat = Integer.parseInt(printType.preheat);
										
								graphics.graphicData = bmpImage;

								// Add the graphics object to the list
								job.graphicsData.add(graphics);
							}

							// Clean for next image
							bmpImage = null;
							useSwatchDrawMode = false;
						}

						// Close the graphics
						if (g != null) {
							// Closing after each print type gives the next one a blank surface;
							// the finally below covers exceptions and the continue path.
							g.close();
							g = null;
						}
					}
				}
			}
		} finally {
			if (g != null) {
				g.close();
				g = null;
			}
		}
	}

	/**
	 * Rotates only when the side's rotation is exactly "180" and the model is ZXP Series 1 or 3,
	 * returning a new image; "90", an empty rotation or any other model returns the input image
	 * unchanged.
	 */
	protected ZebraCardImageI rotateImage (ZebraGraphics g, TemplateSide side, ZebraCardImageI image) throws IOException {

		// Check for 180 rotation.
		RotationType rotation = StringUtils.isNullOrEmpty(side.rotation) ? RotationType.RotateNoneFlipNone : 
			side.rotation.equals("180") ? RotationType.Rotate180FlipNone : RotationType.RotateNoneFlipNone;			

		// Only ZXP Series 1 and 3 printers get the image rotated here
		if ((((ZebraCardGraphics)g).getPrinterModel() == PrinterModel.ZXPSeries1 || ((ZebraCardGraphics)g).getPrinterModel() == PrinterModel.ZXPSeries3) &&
				rotation == RotationType.Rotate180FlipNone) {
			// Rotate image. 
			return new ZebraCardImage(g.rotateImage(image.getImageData(), rotation));
		}
		
		return image;
	}

	// Draw any template graphics
	private boolean drawTemplateGraphics(ZebraGraphics g, PrintType pt, Map <Integer, Object> orderedList,
			List<TemplateFont> fonts)
					throws FileNotFoundException, IOException, IllegalArgumentException, ZebraCardException {
		
		// Becomes true once any element's print type matches pt, even if that element's draw
		// method then draws nothing, such as a text with an empty value.
		boolean addObject = false;
		if (orderedList != null && orderedList.size() > 0){

			Iterator<Entry<Integer,Object>> iterator = orderedList.entrySet().iterator();
			while (iterator.hasNext()) {
				Entry<Integer,Object> entry = iterator.next();
				// Matching uses the exact runtime class, so a subclass of a template type is
				// skipped. A null value in the map throws NullPointerException.
				Class <?> type = entry.getValue().getClass();
				if (type == TemplateGraphic.class) {
					if (((TemplateGraphic)entry.getValue()).getPrintType() == pt) {
						this.drawTemplateImage (g, pt, (TemplateGraphic)entry.getValue());
						addObject = true;
					}
				} else if (type == TemplateLine.class) {
					if (((TemplateLine)entry.getValue()).getPrintType() == pt) {
						this.drawTemplateLine(g, pt, (TemplateLine)entry.getValue());
						addObject = true;
					}
				} else if (type == TemplateEllipse.class) {
					if (((TemplateEllipse)entry.getValue()).getPrintType() == pt) {
						this.drawTemplateEllipse(g, pt, (TemplateEllipse)entry.getValue());
						addObject = true;
					}
				} else if (type == TemplateRectangle.class) {
					if (((TemplateRectangle)entry.getValue()).getPrintType() == pt) {
						this.drawTemplateRectangle(g, pt, (TemplateRectangle)entry.getValue());
						addObject = true;
					}
				} else if (type == TemplateBarcode.class) {
					if (((TemplateBarcode)entry.getValue()).getPrintType() == pt) {
						this.drawTemplateBarcode(g, pt, (TemplateBarcode)entry.getValue(), fonts);
						addObject = true;
					}
				} else if (type == TemplateText.class) {
					if (((TemplateText)entry.getValue()).getPrintType() == pt) {
						this.drawTemplateText(g, pt, (TemplateText)entry.getValue(), fonts);
						addObject = true;
					}
				}
			}
		}
		
		return addObject;
	}
	
	// Draw image
	private void drawTemplateImage (ZebraGraphics g, PrintType pt, TemplateGraphic graphic) throws FileNotFoundException, IOException {

		if (graphic.value != null && !graphic.value.isEmpty()) {
			
			String imageFileName = graphic.value;
			// A name without an extension gets ".bmp" appended, so "logo" is read as "logo.bmp".
			if (StringUtils.isNullOrEmpty(this.templateHelper.getExtension(imageFileName))){
				imageFileName = imageFileName + ".bmp";
			}
			
			byte[] imageData = this.templateHelper.getTemplateImageData(imageFileName);
			
			RotationType rotation;
			
			// Only exactly 90, 180 and 270 map to a rotation; any other value, such as 45 or -90,
			// draws unrotated.
			switch (graphic.rotation) {
			case 90:
				rotation = RotationType.Rotate90FlipNone;
				break;
			case 180:
				rotation = RotationType.Rotate180FlipNone;
				break;
			case 270:
				rotation = RotationType.Rotate270FlipNone;
				break;
			default:
				rotation = RotationType.RotateNoneFlipNone;
				break;
			}

			// Convert opacity to transparency
			int transparency = (TemplateGraphicsUtil.MAX_OPACITY - graphic.opacity);
			
			g.drawImage(imageData, graphic.xOffset, graphic.yOffset, 
					graphic.width, graphic.height, 
					transparency, rotation);
			
			// check to delete the image file
			if (graphic.delete != null) {
				// Deletion needs the exact lowercase string "true", and it targets the name after
				// any ".bmp" was appended.
				if (graphic.delete.equals("true")) {
					// try and delete the file if it exists
					if (FileUtils.exists(imageFileName)) {
						if (!FileUtils.delete(imageFileName))
							throw new IOException ("Error deleting file [" + graphic.value + "]");
					} 
				}
			}
		}
	}


	// Draw text
	private void drawTemplateText (ZebraGraphics g, PrintType pt, TemplateText text, List <TemplateFont> fonts) {
		if (!StringUtils.isNullOrEmpty(text.value)) {

			// Set mono text to black
			int color = Color.BLACK;
			// MonoK text is always black whatever color the template gives; other print types use
			// the template color when it is present.
			if (pt != PrintType.MonoK && !StringUtils.isNullOrEmpty(text.color))
				color = ImageUtils.colorFromString(text.color);

			// Set alignment
			TextAlignment alignment = TextAlignment.Left;
			if (!StringUtils.isNullOrEmpty(text.alignment))
				alignment = TemplateTextUtil.getTextAlignment(text.alignment);

			// Set vertical alignment
			TextAlignment verticalAlignment = TextAlignment.Center;
			if (!StringUtils.isNullOrEmpty(text.verticalAlignment))
				verticalAlignment = TemplateTextUtil.getTextAlignment(text.verticalAlignment);
			
			// Set the font
			Paint font = TemplateTextUtil.getFont(text, fonts);
			g.setFont(font.getTypeface());
					
			// See if we need to draw the text within a rectangle
			if (text.width <= 0 || text.height <= 0) {
				// Draw the text at the given coordinates using the font size for the text to render
				g.drawText(text.value, text.xOffset, text.yOffset, text.angle, font.getTextSize(), color);
			} else {
				// Draw the text within the rectangle coordinates specified
				boolean shrinkToFit = false;
				if(!StringUtils.isNullOrEmpty(text.shrinkToFit)){
					shrinkToFit = text.shrinkToFit.equalsIgnoreCase("yes") || text.shrinkToFit.equalsIgnoreCase("true");
				}
				g.drawText(text.value, text.xOffset, text.yOffset, text.width, text.height, text.angle, alignment, verticalAlignment, font.getTextSize(), color, shrinkToFit);
			}
		}
	}

	// Draw barcode
	private void drawTemplateBarcode (ZebraGraphics g, PrintType pt, TemplateBarcode barcode, List <TemplateFont> fonts) throws IllegalArgumentException, ZebraCardException {

		// A barcode needs both a code and a value; either one empty draws nothing.
		if (!StringUtils.isNullOrEmpty(barcode.code) && !StringUtils.isNullOrEmpty(barcode.value)) {
			// Get the value to encode
			String valueToEncode = barcode.value;
			boolean showValueText = false;
			if (!StringUtils.isNullOrEmpty(barcode.showText)) {
				showValueText = barcode.showText.equalsIgnoreCase("true") || barcode.showText.equalsIgnoreCase("yes");
			}

			// Get the font from the barcode font id, should the text be displayed
			Paint font = TemplateTextUtil.getFont(barcode, fonts);

			BarcodeUtil barcodeUtil = null;
			// The code is lowercased before lookup, so "PDF417" works, but a name outside
			// TemplateBarcodeType makes valueOf throw IllegalArgumentException.
			switch (TemplateBarcodeType.valueOf(barcode.code.toLowerCase())) {
	            case pdf417:
	                  barcodeUtil = ZebraBarcodeFactory.getCodePDF417(g);
	                  TemplateBarcodeUtil.configurePdf417(barcode, barcodeUtil);
	                  break;
	            case qrcode:
	                  barcodeUtil = ZebraBarcodeFactory.getQRCode(g);
	                  TemplateBarcodeUtil.configureQRCode(barcode, barcodeUtil);
	                  break;
	            case code128:
	                  barcodeUtil = ZebraBarcodeFactory.getCode128(g);
	                  break;
	            case code39:
	                  barcodeUtil = ZebraBarcodeFactory.getCode39(g);
	                  break;
	            case ean13:
	                  barcodeUtil = ZebraBarcodeFactory.getCodeEAN13(g);
	                  break;
	            case ean8:
	            	barcodeUtil = ZebraBarcodeFactory.getCodeEAN8(g);
	            	break;
	            default:
	                  break;
			}
			
			// If we have a barcode, draw it
			if(barcodeUtil != null){
				// Apply the options common to all barcode types
				TemplateBarcodeUtil.configureGeneralOptions(barcode, barcodeUtil, font.getTypeface(), showValueText);

				// Finally, draw the barcode
				TemplateBarcodeUtil.drawBarcode(barcode,valueToEncode, barcodeUtil);
			}
		}
	}
	
	// Draw rectangle
	private void drawTemplateRectangle (ZebraGraphics g, PrintType pt, TemplateRectangle rectangle) {
		
		Integer colorTemp = null;
		Integer fillColor = null;

		fillColor = StringUtils.isNullOrEmpty(rectangle.fillColor)? null: ImageUtils.colorFromString(rectangle.fillColor);
		
		colorTemp = StringUtils.isNullOrEmpty(rectangle.color)? null: ImageUtils.colorFromString(rectangle.color);
		
		//if no border or fill is in the template, set border to black
		if (colorTemp == null &&
				fillColor == null){
			// With neither a border color nor a fill, the border defaults to black; a fill alone
			// leaves the border color null.
			colorTemp = Color.BLACK;
		}
		
		// Any positive radius draws rounded corners with that radius; zero or below draws square
		// corners.
		if (rectangle.radius > 0) {
			// Draw the rounded rectangle
			g.drawRoundedRectangle(rectangle.xOffset, rectangle.yOffset,
					rectangle.width, rectangle.height, rectangle.radius,
					rectangle.thickness, colorTemp, fillColor);
		} else {
			// Draw the standard rectangle
			g.drawRectangle(rectangle.xOffset, rectangle.yOffset,
					rectangle.width, rectangle.height, rectangle.thickness,
					colorTemp, fillColor);
		}
	}
	
	// Draw ellipse
	private void drawTemplateEllipse (ZebraGraphics g, PrintType pt, TemplateEllipse ellipse) {
		Integer colorTemp = null;
		Integer fillColor = null;
		
		fillColor = StringUtils.isNullOrEmpty(ellipse.fillColor)? null: ImageUtils.colorFromString(ellipse.fillColor);
			
		//get the border color
		colorTemp = StringUtils.isNullOrEmpty(ellipse.color)? null: ImageUtils.colorFromString(ellipse.color);

		//no border or fill found, set border to black
		if(colorTemp == null &&
				fillColor == null){
			// Same rule as rectangles: no border or fill gives a black border, and a fill alone
			// keeps the border color null.
			colorTemp = Color.BLACK;
		}
		
		g.drawEllipse(ellipse.xOffset, ellipse.yOffset, ellipse.width, ellipse.height, ellipse.thickness, colorTemp, fillColor);
	}
	
	// Draw line
	private void drawTemplateLine (ZebraGraphics g, PrintType pt, TemplateLine line) {
		// Lines default to black, but unlike text they keep their template color under MonoK.
		int color = Color.BLACK;
		
		if (!StringUtils.isNullOrEmpty(line.color)){
			color = ImageUtils.colorFromString(line.color);
		}
		
		// Draw the line
		g.drawLine(new PointF(line.x1, line.y1), new PointF(line.x2, line.y2), line.thickness, color);
	}
	
	
}
