package com.zebra.sdk.common.card.template.internal;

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
import com.zebra.sdk.common.card.graphics.ZebraCardImageI;
import com.zebra.sdk.common.card.graphics.ZebraGraphics;
import com.zebra.sdk.common.card.graphics.ZebraGraphicsI;
import com.zebra.sdk.common.card.graphics.barcode.BarcodeUtil;
import com.zebra.sdk.common.card.graphics.barcode.ZebraBarcodeFactory;
import com.zebra.sdk.common.card.graphics.enumerations.PrinterModel;
import com.zebra.sdk.common.card.graphics.enumerations.RotationType;
import com.zebra.sdk.common.card.graphics.enumerations.TextAlignment;
import com.zebra.sdk.common.card.graphics.internal.ZebraCardImage;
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

import java.awt.Color;
import java.awt.Font;
import java.awt.RenderingHints;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is an internal class for the SDK and is subject to change.
 * <p>
 * This class contains helper methods for drawing the various types of card
 * template objects to the printer.
 */
public class TemplateGraphicsUtil {

  //Maximum card opacity is 100 (fully opaque)
  private static final int MAX_OPACITY = 100;


  /**
   * Populate the {@link TemplateJob} jobInfo field with its corresponding template object.
   *
   * @param template
   *          The template object to basis the conversion on
   * @param templateJob
   *          The templateJob object that will be modified and needs the jobInfo populated
   */
  public static void populateTemplateJobInfo(Template template, TemplateJob templateJob) {

    templateJob.jobInfo = new JobConfigInfo();

    templateJob.jobInfo.cardDestination =
        StringUtils.isNullOrEmpty(template.cardDestination) ? null : CardDestination.fromString(template.cardDestination);
    templateJob.jobInfo.cardSource =
        StringUtils.isNullOrEmpty(template.cardSource) ? null : CardSource.fromString(template.cardSource);
    // A thickness of zero or less falls back to 30. For example, -5 becomes 30 and 0 becomes 30.
    templateJob.jobInfo.cardThickness = template.cardThickness <= 0 ? 30 : template.cardThickness;
    templateJob.jobInfo.cardType = Integer.toString(template.cardType);
    // template.delete must not be null. Only "yes" or "true", in any case, set deleteJob; anything
    // else leaves it false.
    templateJob.jobInfo.deleteJob = (template.delete.equalsIgnoreCase("yes") || template.delete.equalsIgnoreCase("true")) ? true : false;
  }


  /**
   * Populate the {@link TemplateJob} jobSideInfo field with its corresponding template object.
   *
   * @param template
   *          The template object to basis the conversion on
   * @param templateJob
   *          The templateJob object that will be modified and needs the jobSideInfo populated
   */
  public static void populateTemplateSideInfo(Template template, TemplateJob templateJob) {

    // This replaces any earlier map. Entries are keyed by side, so if two sides share a name, the
    // later one overwrites the earlier.
    templateJob.jobSideInfo = new HashMap<CardSide, JobSideConfigInfo>();

    for (TemplateSide side : template.sides) {
      JobSideConfigInfo jobSideConfigInfo = new JobSideConfigInfo();

      jobSideConfigInfo.kMode =
          StringUtils.isNullOrEmpty(side.kMode) ? KOptimizationType.Mixed : KOptimizationType.fromString(side.kMode);
      // The defaulted value is written back into the side, so later readers of these fields see
      // the same value rather than an empty string. populateGraphicsData, for example, parses
      // side.orientation again.
      side.kMode = jobSideConfigInfo.kMode.toString();

      jobSideConfigInfo.orientation =
          StringUtils.isNullOrEmpty(side.orientation) ? OrientationType.Landscape : OrientationType.fromString(side.orientation);
      side.orientation = jobSideConfigInfo.orientation.toString();

      // A rotation that is not an integer makes parseInt throw NumberFormatException. An empty
      // rotation means 0.
      int sideRotation = StringUtils.isNullOrEmpty(side.rotation) ? 0 : Integer.parseInt(side.rotation);
      jobSideConfigInfo.rotation = ImageRotation.fromInteger(sideRotation);
      side.rotation = jobSideConfigInfo.rotation.toString();

      jobSideConfigInfo.sharpness =
          StringUtils.isNullOrEmpty(side.sharpness) ? SharpeningLevel.Normal : SharpeningLevel.fromString(side.sharpness);
      side.sharpness = jobSideConfigInfo.sharpness.toString();

      templateJob.jobSideInfo.put(CardSide.fromString(side.name), jobSideConfigInfo);
    }
  }


  /**
   * Draws the template objects of each print type on each template side and adds the resulting
   * images to the template job.
   *
   * @param printer
   *          The {@link ZebraCardPrinter} object used to determine which type of printer sdk graphics
   *          object we should instantiate
   * @param template
   *          The card template object that we will use to loop through all of the objects
   * @param templateJob
   *          The templateJob object we will add these bitmaps to
   *
   * @throws ConnectionException
   * @throws IllegalArgumentException
   * @throws IllegalAccessException
   * @throws SettingsException
   * @throws ZebraCardException
   * @throws FileNotFoundException
   * @throws IOException
   */
  public static void populateGraphicsData(ZebraCardPrinter printer, Template template, TemplateJob templateJob)
      throws ConnectionException, IllegalArgumentException, IllegalAccessException, SettingsException, ZebraCardException,
      FileNotFoundException, IOException {

    ZebraGraphics graphics = null;

    try {

      templateJob.graphicsData = new ArrayList<GraphicsInfo>();

      // With null or empty sides, no graphics object is created and graphicsData stays an empty
      // list.
      if ((template.sides != null) && (template.sides.size() > 0)) {

        graphics = new ZebraCardGraphics(printer); // creates the correct type based on printer
        // The model is read once here so that graphics objects created later without a printer can
        // be given the same model.
        PrinterModel printerModel = ((ZebraCardGraphics) graphics).getPrinterModel(); // If the graphics isn't created with a
                                                                                      // printer object then this would need to
                                                                                      // be done manually.

        //
        // For each side, draw into graphics object for each print type on the side
        //
        for (TemplateSide side : template.sides) {

          // The side's objects are sorted once and reused for every print type on that side.
          TemplatePrintData data = TemplateHelperUtil.sortPrintData(side);

          for (TemplatePrintType printType : side.printTypes) {

            // Get the Zebra PrintType and reset the print type on side from enumeration
            PrintType sdkPrintType = TemplateHelperUtil.getTemplateObjectPrintType(printType);
            printType.setPrintType(sdkPrintType);

            // Create the rendering hints for this print type
            RenderingHints renderingHints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            renderingHints.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            renderingHints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

            // Instantiate a ZebraGraphics object if the previous one was closed
            if (graphics == null) {
              // After the first print type the object is closed and set to null at the end of the
              // loop, so every later print type gets a new object built without a printer. It is
              // given the model read from the first one, so model-specific steps such as
              // rotateImage still work.
              graphics = new ZebraCardGraphics(null);
              graphics.setPrinterModel(printerModel);
            }

            try {

              // used in the final upload to the printer as part of the jobInfo
              templateJob.zebraCardGraphics = (ZebraGraphicsI) ((ZebraCardGraphics) graphics).clone();
              
            }
            catch (CloneNotSupportedException e) {
              // The clone failure is wrapped so callers handle a single SDK exception type.
              throw new ZebraCardException(e.getLocalizedMessage(), e);
            }

            // Initialize our graphics to use the correct attributes
            graphics.initialize(0, 0, OrientationType.fromString(side.orientation), sdkPrintType, (Color) null);
            graphics.setRenderingHints(renderingHints);

            // Draw unordered objects followed by ordered objects
            boolean objectDrawn = false;
            objectDrawn = drawTemplateGraphics(graphics, sdkPrintType, data.unorderedData, template.fonts);
            // The |= operator does not short-circuit, so ordered objects are drawn even when
            // unordered ones already set the flag. Ordered objects are drawn last, so they can
            // cover unordered ones.
            objectDrawn |= drawTemplateGraphics(graphics, sdkPrintType, data.orderedData, template.fonts);

            // When no object matched this print type, no image is made and no GraphicsInfo is
            // added. graphicsData can therefore hold fewer entries than there are print types, and
            // can even be empty.
            if (objectDrawn) {
              ZebraCardImageI image = graphics.createImage(null);

              if (image != null) {
                image = rotateImage(graphics, side, image);

                GraphicsInfo graphicsInfo = new GraphicsInfo();

                graphicsInfo.side = CardSide.fromString(side.name);
                graphicsInfo.graphicType = GraphicType.BMP;
                graphicsInfo.printType = sdkPrintType;

                if (!StringUtils.isNullOrEmpty(printType.fill)) {
                  // The fill string is converted to an integer color; it is set only when present.
                  graphicsInfo.fillColor = ImageUtils.integerFromColorString(printType.fill);
                }

                if (!StringUtils.isNullOrEmpty(printType.preheat)) {
                  // A preheat value that is not an integer makes parseInt throw
                  // NumberFormatException.
                  graphicsInfo.preheat = Integer.parseInt(printType.preheat);
                }

                graphicsInfo.graphicData = image;

                templateJob.graphicsData.add(graphicsInfo);

              }
            }

            // We are done with this print type, clean up
            if (graphics != null) {
              // Each print type is drawn on its own canvas, so the object is closed as soon as its
              // image has been taken. The finally block below closes any object left open when an
              // exception ends the loop early.
              graphics.close();
              graphics = null;
            }
          }
        }
      }
    }
    finally {
      if (graphics != null) {
        graphics.close();
        graphics = null;
      }
    }
  }


  /**
   * Will rotate the image for the side according the rotation setting for the template
   * side.
   * 
   * @param graphics
   *          the graphics to use in rotation
   * @param side
   *          the side information for the template
   * @param image
   *          the image to rotate
   * @return the rotated image
   * @throws IOException 
   */
  protected static ZebraCardImageI rotateImage(ZebraGraphics graphics, TemplateSide side, ZebraCardImageI image) throws IOException {

    // Apply optional rotation of the side image if necessary; only done here for ZXP Series 1 and 3 printers
    RotationType rotationType =
        StringUtils.isNullOrEmpty(side.rotation) ? RotationType.RotateNoneFlipNone : (side.rotation.equals("180") ? RotationType.Rotate180FlipNone
                                                                                   : RotationType.RotateNoneFlipNone);

    // Only ZXP Series 1 and 3 printers rotate the finished side image here, and only for exactly
    // "180". Any other rotation, including 90 or 270, leaves the image unchanged.
    if ((((ZebraCardGraphics) graphics).getPrinterModel() == PrinterModel.ZXPSeries1 || ((ZebraCardGraphics) graphics).getPrinterModel() == PrinterModel.ZXPSeries3)
        && (rotationType == RotationType.Rotate180FlipNone)) {
      byte[] imageData = graphics.rotateImage(image.getImageData(), rotationType);
      image = new ZebraCardImage(imageData);
    } 

    return image;
  }


  /**
   * Draw the objects out on the graphics object.
   *
   * @param graphics
   *          The {@link ZebraGraphics} object being manipulated and printType selected
   * @param printType
   *          The print type that is currently being manipulated
   * @param objects
   *          The object we need to iterate over on the graphics object created for the type of printer
   *          we are connected to
   * @param fonts
   *          The fonts that can optionally be used for Barcode/String Text objects
   * @return true if at least one object was drawn
   *
   * @throws FileNotFoundException
   * @throws IOException
   */
  private static boolean drawTemplateGraphics(ZebraGraphics graphics, PrintType printType, Map<Integer, Object> objects, List<TemplateFont> fonts)
      throws FileNotFoundException, IOException {

    boolean objectFound = false;

    if ((objects != null) && (objects.size() > 0)) {

      for (@SuppressWarnings("rawtypes")
      Map.Entry entry : objects.entrySet()) {

        // Types are matched by exact class, so a subclass of any listed type matches no branch and
        // is silently skipped, as are unknown types. Map values must not be null, because
        // getClass() is called on each one.
        Class<?> objectClass = entry.getValue().getClass();

        //
        // Depending on object type, cast and draw the image only if it matches the provided printTypes
        //
        if (objectClass == TemplateGraphic.class) {
          // Objects belonging to another print type are skipped and do not count as drawn.
          if (((TemplateGraphic) entry.getValue()).getPrintType() == printType) {
            drawTemplateImage(graphics, printType, (TemplateGraphic) entry.getValue());
            objectFound = true;
          }
        } else if (objectClass == TemplateLine.class) {
          if (((TemplateLine) entry.getValue()).getPrintType() == printType) {
            drawTemplateLine(graphics, printType, (TemplateLine) entry.getValue());
            objectFound = true;
          }
        } else if (objectClass == TemplateEllipse.class) {
          if (((TemplateEllipse) entry.getValue()).getPrintType() == printType) {
            drawTemplateEllipse(graphics, printType, (TemplateEllipse) entry.getValue());
            objectFound = true;
          }
        } else if (objectClass == TemplateRectangle.class) {
          if (((TemplateRectangle) entry.getValue()).getPrintType() == printType) {
            drawTemplateRectangle(graphics, printType, (TemplateRectangle) entry.getValue());
            objectFound = true;
          }
        } else if (objectClass == TemplateBarcode.class) {
          if (((TemplateBarcode) entry.getValue()).getPrintType() == printType) {
            drawTemplateBarcode(graphics, printType, ((TemplateBarcode) entry.getValue()), fonts);
            objectFound = true;
          }
        } else if (objectClass == TemplateText.class) {
          if (((TemplateText) entry.getValue()).getPrintType() == printType) {
            drawTemplateText(graphics, printType, (TemplateText) entry.getValue(), fonts);
            objectFound = true;
          }
        }
      }
    }

    return objectFound;
  }


  /**
   * Draw the image onto the {@link ZebraGraphics} object.
   *
   * @param graphics
   *          The {@link ZebraGraphics} object being manipulated and printType selected
   * @param printType
   *          The print type that is currently being manipulated
   * @param templateImage
   *          The image that will be drawn with the graphics object
   * @throws FileNotFoundException
   * @throws IOException
   */
  private static void drawTemplateImage(ZebraGraphics graphics, PrintType printType, TemplateGraphic templateImage)
      throws FileNotFoundException, IOException {

    byte[] imageData = null;

    if ((templateImage.value == null) || (templateImage.value.isEmpty())) {
      // Nothing to draw without an image file
    } else {

      String fileValue = templateImage.value;

      // A name without an extension gets ".bmp" added, so "logo" loads "logo.bmp". The delete
      // below uses this extended name, but its error message shows the name as given.
      if (StringUtils.isNullOrEmpty(TemplateHelperUtil.getExtension(fileValue))) {
        fileValue = fileValue + ".bmp";
      }

      // Instantiate the bitmap object
      imageData = TemplateHelperUtil.getTemplateImageData(fileValue);

      RotationType rotationType = RotationType.RotateNoneFlipNone;

      // Only exact quarter turns are recognised. Any other angle, such as 45, draws the image
      // unrotated.
      switch (templateImage.rotation) {
        case 0:
          rotationType = RotationType.RotateNoneFlipNone;
          break;
        case 90:
          rotationType = RotationType.Rotate90FlipNone;
          break;
        case 180:
          rotationType = RotationType.Rotate180FlipNone;
          break;
        case 270:
          rotationType = RotationType.Rotate270FlipNone;
          break;
        default:
          rotationType = RotationType.RotateNoneFlipNone;
          break;
      }

      // Set the opacity for the image.
      int cardOpacity = MAX_OPACITY - templateImage.opacity;

      // Draw the bitmap on the graphics object
      graphics.drawImage(imageData, templateImage.xOffset, templateImage.yOffset, templateImage.width, templateImage.height, cardOpacity, rotationType);

      // Only the exact lowercase "true" deletes the file; "TRUE" or "yes" do not. The file is
      // removed after its bytes have been loaded and drawn. A file that no longer exists is not an
      // error, but a failed delete throws.
      if ((templateImage.delete != null) && (templateImage.delete.equals("true"))) {
        if (FileUtils.exists(fileValue)) {
          if (!FileUtils.delete(fileValue)) {
            throw new IOException("Error deleting file [" + templateImage.value + "]");
          }
        }
      }
    }
  }


  /**
   * Draw the text onto the {@link ZebraGraphics} object.
   *
   * @param graphics
   *          The {@link ZebraGraphics} object being manipulated and printType selected
   * @param printType
   *          The print type that is currently being manipulated
   * @param textObject
   *          The text object that will be drawn with the graphics object
   * @param fonts
   *          The fonts that can optionally be used for Barcode/String Text objects
   */
  private static void drawTemplateText(ZebraGraphics graphics, PrintType printType, TemplateText textObject, List<TemplateFont> fonts) {

    Color fillColor = null;

    if (!StringUtils.isNullOrEmpty(textObject.value)) {

      Color color = Color.BLACK;
      // On MonoK text is always black, whatever color the template gives.
      if ((printType != PrintType.MonoK) && (!StringUtils.isNullOrEmpty(textObject.color))) {
        color = ImageUtils.colorFromString(textObject.color);
      }

      TextAlignment textAlignment = TextAlignment.Left;
      if (!StringUtils.isNullOrEmpty(textObject.alignment)) {
        textAlignment = TemplateTextUtil.getTextAlignment(textObject.alignment);
      }

      TextAlignment textVerticalAlignment = TextAlignment.Center;
      if (!StringUtils.isNullOrEmpty(textObject.verticalAlignment)) {
        textVerticalAlignment = TemplateTextUtil.getTextAlignment(textObject.verticalAlignment);
      }

      // Get the font for the text object
      Font font = TemplateTextUtil.getFont(textObject, fonts);

      // Alignment and shrink-to-fit apply only when both width and height are positive. Otherwise
      // the text is drawn at a point, and the alignment values worked out above go unused.
      if ((textObject.width > 0) && (textObject.height > 0)) {

        // Draw the text with alignment - HAlign, VAlign default to left, center

        boolean shrinkToFit = false;
        if (!StringUtils.isNullOrEmpty(textObject.shrinkToFit)) {
          if (textObject.shrinkToFit.equalsIgnoreCase("yes") || textObject.shrinkToFit.equalsIgnoreCase("true")) {
            shrinkToFit = true;
          }
        }

        // Set the objects font onto the graphics layer
        graphics.setFont(font);
        graphics.drawText(textObject.value, textObject.xOffset, textObject.yOffset, textObject.width, textObject.height, textObject.angle, textAlignment,
            textVerticalAlignment, color, shrinkToFit);

      } else {

        // Draw the text
        graphics.setFont(font);
        graphics.drawText(textObject.value, textObject.xOffset, textObject.yOffset, textObject.angle, color);
      }
    }
  }


  /**
   * Draw the barcode onto the {@link ZebraGraphics} object.
   *
   * @param graphics
   *          The {@link ZebraGraphics} object being manipulated and printType selected
   * @param printType
   *          The print type that is currently being manipulated
   * @param barcode
   *          The barcode object that will be drawn with the graphics object
   * @param fonts
   *          The fonts that can optionally be used for Barcode/String Text objects
   */
  private static void drawTemplateBarcode(ZebraGraphics graphics, PrintType printType, TemplateBarcode barcode, List<TemplateFont> fonts) {

    BarcodeUtil barcodeGraphic = null;
    Color color = null;

    // Nothing is drawn unless both the symbology code and the value are present.
    if (!StringUtils.isNullOrEmpty(barcode.code) && !StringUtils.isNullOrEmpty(barcode.value)) {

      String barcodeValue = barcode.value;

      boolean showText = false;

      if (!StringUtils.isNullOrEmpty(barcode.showText)) {
        showText = (barcode.showText.equalsIgnoreCase("true") || barcode.showText.equalsIgnoreCase("yes") ? true : false);
      }

      // Get the font for the text object and draw them if necessary
      Font font = TemplateTextUtil.getFont(barcode, fonts);

      // Configure the various type options for the barcodes
      TemplateBarcodeType templateBarcodeType = TemplateBarcodeType.valueOf(barcode.code.toLowerCase());
      switch (templateBarcodeType) {
        case code128:
        case code128a:
        case code128b:
        case code128c:
          barcodeGraphic = ZebraBarcodeFactory.getCode128(graphics);
          TemplateBarcodeUtil.configureCode128(barcodeGraphic, templateBarcodeType);
          break;
        case code39:
          barcodeGraphic = ZebraBarcodeFactory.getCode39(graphics);
          TemplateBarcodeUtil.configureCode39(barcode, barcodeGraphic);
          break;
        case ean8:
        case ean13:
          if (templateBarcodeType == TemplateBarcodeType.ean8) {
            barcodeGraphic = ZebraBarcodeFactory.getCodeEAN8(graphics);
          } else {
            barcodeGraphic = ZebraBarcodeFactory.getCodeEAN13(graphics);
          }
          // EAN configuration also receives the value, unlike the other symbologies.
          TemplateBarcodeUtil.configureEan(barcode, barcodeValue, barcodeGraphic);
          break;
        case pdf417:
          barcodeGraphic = ZebraBarcodeFactory.getCodePDF417(graphics);
          TemplateBarcodeUtil.configurePdf417(barcode, barcodeGraphic);
          break;
        case qrcode:
          barcodeGraphic = ZebraBarcodeFactory.getQRCode(graphics);
          TemplateBarcodeUtil.configureQRCode(barcode, barcodeGraphic);
          break;
        // For any constant not handled above, barcodeGraphic stays null and no barcode is drawn.
        default:
          break;
      }

      if (barcodeGraphic != null) {
        TemplateBarcodeUtil.configureGeneralOptions(barcode, barcodeGraphic, font, showText);
        TemplateBarcodeUtil.drawBarcode(barcode, barcodeValue, barcodeGraphic);
      }
    }
  }


  /**
   * Draw the rectangle onto the {@link ZebraGraphics} object.
   *
   * @param graphics
   *          The {@link ZebraGraphics} object being manipulated and printType selected
   * @param printType
   *          The print type that is currently being manipulated
   * @param templateRectangle
   *          The rectangle object that will be drawn with the graphics object
   */
  private static void drawTemplateRectangle(ZebraGraphics graphics, PrintType printType, TemplateRectangle templateRectangle) {

    Color color = Color.BLACK;
    Color fillColor = Color.BLACK;

    // On MonoK both the outline and the fill stay black.
    if (printType != PrintType.MonoK) {
      if (!StringUtils.isNullOrEmpty(templateRectangle.fillColor)) {
        fillColor = ImageUtils.colorFromString(templateRectangle.fillColor);
      }
      if (!StringUtils.isNullOrEmpty(templateRectangle.color)) {
        color = ImageUtils.colorFromString(templateRectangle.color);
      }
    }

    // Any positive radius selects rounded corners; zero or a negative radius draws square corners.
    if (templateRectangle.radius > 0) {
      // Fill and outline are mutually exclusive. A fill string draws only the fill with no
      // outline; otherwise only the outline is drawn. The choice depends on the string, not the
      // print type, so on MonoK a given fill still draws a black fill.
      if (!StringUtils.isNullOrEmpty(templateRectangle.fillColor)) {
        graphics.drawRoundedRectangle(templateRectangle.xOffset, templateRectangle.yOffset, templateRectangle.width, templateRectangle.height,
            templateRectangle.radius, templateRectangle.thickness, null, fillColor);
      } else {
        graphics.drawRoundedRectangle(templateRectangle.xOffset, templateRectangle.yOffset, templateRectangle.width, templateRectangle.height,
            templateRectangle.radius, templateRectangle.thickness, color, null);
      }
    } else {
      if (!StringUtils.isNullOrEmpty(templateRectangle.fillColor)) {
        graphics.drawRectangle(templateRectangle.xOffset, templateRectangle.yOffset, templateRectangle.width, templateRectangle.height,
            templateRectangle.thickness, null, fillColor);
      } else {
        graphics.drawRectangle(templateRectangle.xOffset, templateRectangle.yOffset, templateRectangle.width, templateRectangle.height,
            templateRectangle.thickness, color, null);
      }
    }
  }


  /**
   * Draw the ellipse onto the {@link ZebraGraphics} object.
   *
   * @param graphics
   *          The {@link ZebraGraphics} object being manipulated and printType selected
   * @param printType
   *          The print type that is currently being manipulated
   * @param templateEllipse
   *          The ellipse object that will be drawn with the graphics object
   */
  private static void drawTemplateEllipse(ZebraGraphics graphics, PrintType printType, TemplateEllipse templateEllipse) {

    Color color = Color.BLACK;

    if (printType != PrintType.MonoK) {
      // The ellipse uses one color: fillColor is used when present, otherwise color. Under MonoK
      // the color stays black.
      if (!StringUtils.isNullOrEmpty(templateEllipse.fillColor)) {
        color = ImageUtils.colorFromString(templateEllipse.fillColor);
      } else {
        if (!StringUtils.isNullOrEmpty(templateEllipse.color)) {
          color = ImageUtils.colorFromString(templateEllipse.color);
        }
      }
    }

    // draw the ellipse either filled with the fill color or outlined with the outline color
    if (!StringUtils.isNullOrEmpty(templateEllipse.fillColor)) {
      graphics.drawEllipse(templateEllipse.xOffset, templateEllipse.yOffset, templateEllipse.width, templateEllipse.height, templateEllipse.thickness, null,
          color);
    } else {
      graphics.drawEllipse(templateEllipse.xOffset, templateEllipse.yOffset, templateEllipse.width, templateEllipse.height, templateEllipse.thickness, color,
          null);
    }
  }


  /**
   * Draw the line onto the {@link ZebraGraphics} object.
   *
   * @param graphics
   *          The {@link ZebraGraphics} object being manipulated and printType selected
   * @param printType
   *          The print type that is currently being manipulated
   * @param templateLine
   *          The line object that will be drawn with the graphics object
   */
  private static void drawTemplateLine(ZebraGraphics graphics, PrintType printType, TemplateLine templateLine) {

    Color color = Color.BLACK;

    // On MonoK lines are always black.
    if ((printType != PrintType.MonoK) && (!StringUtils.isNullOrEmpty(templateLine.color))) {

      // Create the color for this object - Default is black
      color = ImageUtils.colorFromString(templateLine.color);
    }

    graphics.drawLine(templateLine.x1, templateLine.y1, templateLine.x2, templateLine.y2, templateLine.thickness, color);
  }
}
