/*
 * Implements the command-line "draw" command, which renders one graphic object (an image, text, a
 * barcode or a rectangle) onto either a blank canvas or a source image, then writes the encoded
 * result to the save path. run validates the option combinations and parses colors, offsets, size,
 * font and rotation into local values. It then sets up a ZebraCardGraphics canvas, lays the source
 * image down first and applies optional anti-aliasing and font settings. Finally it hands off to
 * exactly one draw helper, and each helper ends by calling writeOutput. The canvas is closed in
 * run's finally block whether drawing succeeds or fails.
 */
package com.zebra.sdk.common.card.commandline.commands.internal;

import static com.zebra.sdk.common.card.commandline.internal.ZebraCardCommandConstants.*;

import com.zebra.sdk.common.card.commandline.internal.ParsedArguments;
import com.zebra.sdk.common.card.enumerations.OrientationType;
import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.graphics.ZebraCardGraphics;
import com.zebra.sdk.common.card.graphics.ZebraGraphics;
import com.zebra.sdk.common.card.graphics.barcode.BarcodeUtil;
import com.zebra.sdk.common.card.graphics.barcode.enumerations.Rotation;
import com.zebra.sdk.common.card.graphics.barcode.internal.BarcodeFactoryHelper;
import com.zebra.sdk.common.card.graphics.enumerations.PrinterModel;
import com.zebra.sdk.common.card.graphics.enumerations.RotationType;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.util.internal.Range;

import java.awt.Color;
import java.awt.Font;
import java.awt.RenderingHints;
import java.awt.font.TextAttribute;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public class DrawGraphicsCommand extends Command {

	/**
	 * Index of the positional argument that names the optional source image to draw over.
	 */
	private static final int GRAPHIC_FILE_INDEX = 0;
	/**
	 * Constructor.
	 */
	public DrawGraphicsCommand() {
		// The options registered here form the set that run checks through
		// Utilities.checkCommandOptions, so a new option must be added here or every invocation
		// using it is rejected.
		options.add(DRAW_IMAGE);
		options.add(DRAW_TEXT);
		options.add(DRAW_BARCODE);
		options.add(DRAW_RECTANGLE);
		options.add(PRINTER_MODEL);
		options.add(GRAPHIC_FORMAT); 
		options.add(OBJECT_COLOR);
		options.add(OBJECT_BACKGROUND_COLOR); 
		options.add(X_OFFSET_OPTION);
		options.add(Y_OFFSET_OPTION);	
		options.add(WIDTH_OPTION);            //Optional for Drawing Image
		options.add(HEIGHT_OPTION);           //Optional for Drawing Image
        options.add(ROTATION_OPTION);
        options.add(ANTI_ALIAS);
        options.add(FONT_NAME);
        options.add(FONT_STYLE);
        options.add(FONT_SIZE);
        options.add(GRAPHIC_DATA_OPTION);
        options.add(BARCODE_MULTIPLIER);
        options.add(SAVE_OPTION);
	}

	@Override
	public String getCommandName() {
		return "draw";
	}

	@Override
	public String getDescription() {
		return "Draws graphic objects on to an existing or new image";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void run(ParsedArguments args) throws Exception {
		
		// The checks run in order and stop at the first failure. The width/height pairing is
		// waived for barcodes, because drawBarcode uses only height. A save path is mandatory
		// before any drawing starts.
		if (!Utilities.checkCommandOptions(options, args)) {
			throw new IllegalArgumentException("Invalid argument supplied.");
		} else if ((args.containsOption(WIDTH_OPTION) ^ args.containsOption(HEIGHT_OPTION)) && !args.containsOption(DRAW_BARCODE)){
			throw new IllegalArgumentException("Must specify both width and height or neither.");
		} else if (args.containsOption(X_OFFSET_OPTION) ^ args.containsOption(Y_OFFSET_OPTION)) {
			throw new IllegalArgumentException("Must specify both x and y offsets or neither.");
		} else if (!args.containsOption(SAVE_OPTION)) {
			throw new IllegalArgumentException("Must specify an output path.");
		} else if ((!args.containsOption(DRAW_TEXT) && !args.containsOption(DRAW_BARCODE)) || args.containsOption(GRAPHIC_DATA_OPTION)) {
			ZebraGraphics graphics = null;
			
			try {
				byte[] imageData = null;
				// The positional source image is optional. A null or nonexistent path leaves
				// imageData null, so drawing starts on a blank canvas instead of failing.
				String imageFile = args.getArg(GRAPHIC_FILE_INDEX);
				if (imageFile != null && new File(imageFile).exists()) {
					verboseFormatPrint("Reading source image file %s%n", imageFile);
					imageData = FileUtils.readFileToByteArray(new File(imageFile));
				}

				PrinterModel printerModel = getPrinterModel(args);
				PrintType printType = Utilities.getPrintType(GRAPHIC_FORMAT, args);

				Color color = Color.BLACK;
				if (args.containsOption(OBJECT_COLOR)) { 
					// Colors are hex RGB with an optional 0x prefix. For example, "0xff0000"
					// becomes "ff0000", which parses to 16711680, which is red. Values above
					// 7fffffff overflow int parsing and throw NumberFormatException.
					color = new Color (Integer.parseInt(args.getOptionArgument(OBJECT_COLOR).replace("0x", ""), 16));
				}	
				// A null background means no fill color; drawRectangle is the only place it is
				// used.
				Color backgroundColor = null;
				if (args.containsOption(OBJECT_BACKGROUND_COLOR)) {
					backgroundColor = new Color (Integer.parseInt(args.getOptionArgument(OBJECT_BACKGROUND_COLOR).replace("0x", ""), 16));
				}
				
				int xOffset = 0;
				if(args.containsOption(X_OFFSET_OPTION)) { 
					xOffset = Integer.parseInt(args.getOptionArgument(X_OFFSET_OPTION));
				}
				
				int yOffset = 0;
				if(args.containsOption(Y_OFFSET_OPTION)) { 
					yOffset = Integer.parseInt(args.getOptionArgument(Y_OFFSET_OPTION));
				}
				
				// Zero width and height mean "not given". drawText and drawImage pass these values
				// on, while drawBarcode uses only height and only when it is positive.
				int width = 0;
				if(args.containsOption(WIDTH_OPTION)) { 
					width = Integer.parseInt(args.getOptionArgument(WIDTH_OPTION));
				}
			
				int height = 0;
				if(args.containsOption(HEIGHT_OPTION)) { 
					height = Integer.parseInt(args.getOptionArgument(HEIGHT_OPTION));
				}

				// An empty font name means no font is created or set, so the library's own font is
				// used.
				String fontName = "";
				if (args.containsOption(FONT_NAME)) {
					fontName = args.getOptionArgument(FONT_NAME);
				}

				String fontStyle = "regular";
				if (args.containsOption(FONT_STYLE)) {
					fontStyle = args.getOptionArgument(FONT_STYLE);
				}

				int fontSize = 10;
				if (args.containsOption(FONT_SIZE)) {
					fontSize = Integer.parseInt(args.getOptionArgument(FONT_SIZE));
				}
				
				// A null rotation type is treated as an invalid rotation argument and stops the
				// command before the canvas is created.
				RotationType rotationType = Utilities.getRotationType(args);
				if (rotationType == null) {
					throw new IllegalArgumentException("Invalid rotation value");
				}
																	
				// The printer model is set before initialize, and the canvas background is
				// initialized to white.
				graphics = new ZebraCardGraphics(null);
				graphics.setPrinterModel(printerModel);
				graphics.initialize(0, 0, OrientationType.Landscape, printType, Color.WHITE);

				// Draw the source image "underneath" the new graphics
				if (imageData != null) {
					verboseFormatPrint("Drawing source image %s\n", imageFile);
					// The source image is drawn at the origin with zero width and height and no
					// rotation, unlike the new image drawn later with the user's size and
					// rotation.
					graphics.drawImage(imageData, 0, 0, 0, 0, RotationType.RotateNoneFlipNone);
				}

				// if the user wants anti-aliasing, we'll add the rendering hints
				if (args.containsOption(ANTI_ALIAS)) {
					RenderingHints renderHints = new RenderingHints(
							RenderingHints.KEY_ANTIALIASING,
							RenderingHints.VALUE_ANTIALIAS_ON);

					renderHints.put(
							RenderingHints.KEY_INTERPOLATION,
							RenderingHints.VALUE_INTERPOLATION_BILINEAR);

					verboseFormatPrint("Adding anti-alias rendering hints\n");
					graphics.setRenderingHints(renderHints);
				}

				// create a new font which will be used by the library, later
				Font font = null;
				// The font is kept in a local as well as set on the canvas, because drawBarcode
				// applies it separately to the barcode helper.
				if (!fontName.isEmpty()) {
					font = getFont (fontName, fontStyle, fontSize);
					verboseFormatPrint("Setting font to %s %s size %d\n", fontName, fontStyle, fontSize); 
					graphics.setFont(font);
				}
				
				// Only the first requested object in the order image, text, barcode, rectangle is
				// drawn; later draw options are ignored. If none is given, nothing is drawn and no
				// output is written.
				if (args.containsOption(DRAW_IMAGE)) {
					drawImage(args, graphics, xOffset, yOffset, width, height, rotationType);
				} else if (args.containsOption(DRAW_TEXT)) {
					drawText(args, graphics, color, xOffset, yOffset, width, height, rotationType.getValue());
				} else if (args.containsOption(DRAW_BARCODE)){
					drawBarcode(args, graphics, xOffset, yOffset, height, font, rotationType.getValue());
				} else if (args.containsOption(DRAW_RECTANGLE)){
					// When only a background color is given, the border color is passed as null
					// rather than the black default. If both are given, the object color is the
					// border and the background is the fill.
					if(!args.containsOption(OBJECT_COLOR) && backgroundColor != null) {
						color = null;
					}
					drawRectangle(args, graphics, color, backgroundColor, xOffset, yOffset, width, height);
				}
			} catch (Exception e) {
				// The exception is rethrown unchanged after a blank verbose line, so callers see
				// the original failure.
				verbosePrint("");
				throw e;
			} finally {
				// The canvas is closed on both success and failure; each draw helper has already
				// written its output by this point.
				if (graphics != null)
					graphics.close();
			}
		} else {
			//If writing text or barcode data to a file, we need an extra argument of what to write
			throw new IllegalArgumentException("Must specify the data for the text/barcode.");
		}
	}

	/**
	 * Picks a drawText overload by the arguments given. Both width and height positive selects the
	 * boxed form; otherwise a nonzero rotation selects the rotated form; otherwise text is drawn
	 * plainly at the offset. For example, width 200, height 0 and rotation 90 uses the rotated
	 * form.
	 */
	private void drawText(ParsedArguments args,
			ZebraGraphics graphics,
			Color color,
			int x,
			int y,
			int width,
			int height,
			int rotation) throws IOException, Exception
	{
		String textString = args.getOptionArgument(GRAPHIC_DATA_OPTION);
		verboseFormatPrint("Drawing data '%s' with rotation %d\n", textString, rotation);
		
		if(width > 0 && height > 0) {
			graphics.drawText(textString, x, y, width, height, rotation, color);
		} else if (rotation != 0){
			graphics.drawText(textString, x, y, rotation, color);
		} else {
			graphics.drawText(textString, x, y, color);
		}		
        // The whole canvas, including any source image, is encoded and written, not just the text.
        writeOutput(args, graphics.createImage().getImageData());
	}
	
	/**
	 * The DRAW_RECTANGLE option's argument is parsed as the edge width in pixels; a non-numeric
	 * value throws NumberFormatException.
	 */
	private void drawRectangle (ParsedArguments args,
			ZebraGraphics graphics,
			Color borderColor,
			Color fillColor,
			int x,
			int y,
			int width,
			int height) throws IOException, Exception {
		
		int edgeWidth = Integer.parseInt(args.getOptionArgument(DRAW_RECTANGLE));
		
		verboseFormatPrint("Drawing rectangle\n");
		graphics.drawRectangle(x, y, width, height, edgeWidth, borderColor, fillColor);
		writeOutput(args, graphics.createImage().getImageData());
	}
	
	/**
	 * Builds a barcode helper bound to the canvas, applies optional font, height and module width,
	 * then draws and writes the canvas.
	 */
	private void drawBarcode (ParsedArguments args,
			ZebraGraphics graphics,
			int x,
			int y,
			int height,
			Font font,
			int rotation) throws ZebraIllegalArgumentException, IOException, Exception
	{
		String identifier = args.getOptionArgument(GRAPHIC_DATA_OPTION);
		// This default is replaced whenever the DRAW_BARCODE option is present.
		String barType = "code39";
		
		if (args.containsOption(DRAW_BARCODE)) { 
			barType = args.getOptionArgument(DRAW_BARCODE);
		}
		
		BarcodeUtil barcode = getBarcodeUtil(graphics, barType);
		
		if (barcode != null) {
			if (font != null) {
				barcode.setFont(font);
			}
			
			if (height > 0) {
				barcode.setHeight(height);
			}
			
			if (args.containsOption(BARCODE_MULTIPLIER)) {
				// The multiplier is parsed as a double and set as the module width, for example 3
				// in the Code39 example.
				barcode.setModuleWidth(Double.parseDouble(args.getOptionArgument(BARCODE_MULTIPLIER)));
			}
			
			verboseFormatPrint("Drawing %s barcode with data '%s' rotation %d\n", barType, identifier, rotation);
			// The rotation value is negated before conversion, so a rotation value of 90 is passed
			// to Rotation.fromInteger as -90.
			barcode.drawBarcode(identifier, x, y, Rotation.fromInteger(-rotation));
            writeOutput(args, graphics.createImage().getImageData());
		}
	}

	/**
	 * Matches the type name case-insensitively against the three supported types, so "QRCode" and
	 * "qrcode" both select the QR helper; any other name throws ZebraIllegalArgumentException.
	 */
	private BarcodeUtil getBarcodeUtil(ZebraGraphics graphics, String barType) throws ZebraIllegalArgumentException {
		BarcodeUtil util = null;
		
		if (barType.equalsIgnoreCase("code39")) {
			util = BarcodeFactoryHelper.getCode39(graphics);
		} else if (barType.equalsIgnoreCase("qrcode")) {
			util = BarcodeFactoryHelper.getQRCode(graphics);
		} else if (barType.equalsIgnoreCase("ean13")) {
			util = BarcodeFactoryHelper.getCodeEAN13(graphics);
		} else {
			throw new ZebraIllegalArgumentException("Invalid barcode type");
		}
		
		return util;
	}

	/**
	 * Builds an AWT font applying at most one style: "bold" or "italic" set the style flag, and
	 * "underline" keeps the style plain but adds an underline attribute. Any other value,
	 * including the default "regular", yields a plain font.
	 */
	private Font getFont (String fontName, String fontStyle, int fontSize) {
		int style = Font.PLAIN;
		Map<TextAttribute, Object> attributes = new HashMap<TextAttribute, Object>();
		
		if(fontStyle.equalsIgnoreCase("bold")) {
			style = Font.BOLD;
		} else if (fontStyle.equalsIgnoreCase("italic")) {
			style = Font.ITALIC;
		} else if (fontStyle.equalsIgnoreCase("underline")) {
			attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
		}
		
		Font baseFont = new Font(fontName, style, fontSize);
		// deriveFont is used only when an attribute was added, so bold, italic and plain fonts are
		// returned as constructed.
		if (!attributes.isEmpty()) {
			baseFont = baseFont.deriveFont(attributes);
		}
		
		return baseFont;
	}
	
	/**
	 * Reads the image named by the DRAW_IMAGE option and draws it at the offsets with the given
	 * size and rotation type. Width and height are both zero unless both were supplied.
	 */
	private void drawImage(ParsedArguments args,
			ZebraGraphics graphics,
			int x,
			int y,
			int width,
			int height,
			RotationType rotationType) throws IOException, Exception
	{
		String imageFile = args.getOptionArgument(DRAW_IMAGE);
		verboseFormatPrint("Reading new image file %s%n", imageFile);		
		
		// A missing or unreadable file makes the read throw IOException, which run's catch block
		// rethrows.
		byte[] imageData = FileUtils.readFileToByteArray(new File(imageFile));
		verboseFormatPrint("Drawing new image with rotation type %s\n", rotationType.toString());
		
		graphics.drawImage(imageData, x, y, width, height, rotationType);
		writeOutput(args, graphics.createImage().getImageData());
	}
	
    /**
     * Get printer model from printerModel option, default to ZXPSeries7.
     *
     * @param args arguments that were parsed by the command line parser.
     * @return the printer model.
     */
    private PrinterModel getPrinterModel(ParsedArguments args) {
    	PrinterModel printerModel = PrinterModel.ZXPSeries7;
    	if (args.containsOption(PRINTER_MODEL)) {
    		printerModel = Utilities.getPrinterModelType(args);
    		verboseFormatPrint("Setting printer model to %s\n", printerModel.name());
    	} else {
    		verbosePrint("Defaulting printer model to ZXPSeries7");
    	}
    	return printerModel;
    }

	/**
	 * The stream is closed after writing unless it is System.out, so standard output stays open
	 * for the rest of the process.
	 */
	private void writeOutput(ParsedArguments args, byte[] data) throws Exception {
		OutputStream out = getOutputStream(args);
		try {
			out.write(data);
		} finally {
			if (out != System.out) {
				out.close();
			}
		}
	}
    
    /**
     * Returns a file stream for the save path; without the save option it falls back to standard
     * output.
     */
    private OutputStream getOutputStream(ParsedArguments args) throws Exception {
    	if (args.containsOption(SAVE_OPTION)) {
    		String fileName = args.getOptionArgument(SAVE_OPTION);
    		File files = new File(fileName);
    		
    		// Every missing level of the parent directory is created.
    		if (files.getParentFile() != null && !files.getParentFile().exists()) {
    			verboseFormatPrint("Creating directory %s\n", files.getParentFile());
    			files.getParentFile().mkdirs();
    		}
    		
    		verboseFormatPrint("Outputting to %s%n", fileName);	
    		// FileOutputStream replaces any existing file at this path.
    		return new FileOutputStream(fileName);
    	} else {
    		return System.out;
    	}
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Range getExpectedArgRange() {
		// Declares how many positional arguments the parser accepts; the one used here is the
		// source image at GRAPHIC_FILE_INDEX.
		return ONE_OPTIONAL_ARG_RANGE;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getHelpMessage() {
		// The usage line shows the draw command and options as optional, with the standard help
		// text appended below it.
		String usage = String.format("usage: %s %s [<drawCommand>] [<options>]%n",
				"java -jar zsdk_card_api.jar",
				getCommandName());
		return getDefaultHelpWithCustomUsage(usage);	
	}

	@Override
	public String getExamples() {
		// Builds six sample invocations: an image overlay, text, a QR code, a Code39 barcode, an
		// outlined rectangle and a filled rectangle. Each line uses the options' long names.
		StringBuilder examples = new StringBuilder();

		// color image tests
		examples.append("Draw a new color image rotated 180° on to an existing color image\n");
		// The save path in this example is the source image path, so the output overwrites the
		// original picture.
		examples.append(String.format("\t%s %s /path/to/origPic.bmp --%s /path/to/newPic.bmp --%s zxp7 --%s color --%s 400 --%s 400 --%s 100 --%s 100 --%s 180 --%s /path/to/origPic.bmp%n",
				"java -jar zsdk_card_api.jar",
				getCommandName(),
				DRAW_IMAGE.getLongName(),
				PRINTER_MODEL.getLongName(),
				GRAPHIC_FORMAT.getLongName(),
				X_OFFSET_OPTION.getLongName(),
				Y_OFFSET_OPTION.getLongName(),
				WIDTH_OPTION.getLongName(),
				HEIGHT_OPTION.getLongName(),
				ROTATION_OPTION.getLongName(),
				SAVE_OPTION.getLongName()));
		
		// font tests
		examples.append("Draw bold text on to an existing color image and save it locally as a new image file, using verbose mode\n");
		examples.append(String.format("\t%s %s /path/to/origPic.bmp --%s --%s \"Sample Text\" --%s zxp3 --%s color --%s 100 --%s 100 --%s arial --%s 12 --%s bold --%s 0xff0000 --%s 0xffffff --%s /path/to/myTextPic.bmp --%s%n",
				"java -jar zsdk_card_api.jar",
				getCommandName(),
				DRAW_TEXT.getLongName(),
				GRAPHIC_DATA_OPTION.getLongName(),
				PRINTER_MODEL.getLongName(),
				GRAPHIC_FORMAT.getLongName(),
				X_OFFSET_OPTION.getLongName(),
				Y_OFFSET_OPTION.getLongName(),
				FONT_NAME.getLongName(),
				FONT_SIZE.getLongName(),
				FONT_STYLE.getLongName(),
				OBJECT_COLOR.getLongName(),
				OBJECT_BACKGROUND_COLOR.getLongName(),
				SAVE_OPTION.getLongName(),
				VERBOSE_OPTION.getLongName()));
		
		// QRCode tests
		examples.append("Draw a QRCode barcode on to a new monochrome image and save it locally\n");
		examples.append(String.format("\t%s %s --%s qrcode --%s www.sample.example --%s zxp7 --%s mono --%s 400 --%s 400 --%s /path/to/myBarcodePic.bmp%n",
				"java -jar zsdk_card_api.jar",
				getCommandName(),
				DRAW_BARCODE.getLongName(),
				GRAPHIC_DATA_OPTION.getLongName(),
				PRINTER_MODEL.getLongName(),
				GRAPHIC_FORMAT.getLongName(),
				X_OFFSET_OPTION.getLongName(),
				Y_OFFSET_OPTION.getLongName(),
				SAVE_OPTION.getLongName()));
		
		// Code39 tests
		examples.append("Draw a Code39 barcode on to a new monochrome image and save it locally, using verbose mode\n");
		examples.append(String.format("\t%s %s --%s code39 --%s 123456789 --%s 3 --%s zxp7 --%s mono --%s 400 --%s 400 --%s /path/to/myBarcodePic.bmp --%s%n",
				"java -jar zsdk_card_api.jar",
				getCommandName(),
				DRAW_BARCODE.getLongName(),
				GRAPHIC_DATA_OPTION.getLongName(),
				BARCODE_MULTIPLIER.getLongName(),
				PRINTER_MODEL.getLongName(),
				GRAPHIC_FORMAT.getLongName(),
				X_OFFSET_OPTION.getLongName(),
				Y_OFFSET_OPTION.getLongName(),
				SAVE_OPTION.getLongName(),
				VERBOSE_OPTION.getLongName()));

		// Rectangle
		examples.append("Draw a blue rectangle on to a new color image and save it locally, using verbose mode\n");
		examples.append(String.format("\t%s %s --%s 4 --%s zxp7 --%s color --%s 400 --%s 400 --%s 150 --%s 100 --%s 0x0000ff --%s /path/to/myRectanglePic.bmp --%s%n",
				"java -jar zsdk_card_api.jar",
				getCommandName(),
				DRAW_RECTANGLE.getLongName(),
				PRINTER_MODEL.getLongName(),
				GRAPHIC_FORMAT.getLongName(),
				X_OFFSET_OPTION.getLongName(),
				Y_OFFSET_OPTION.getLongName(),
				WIDTH_OPTION.getLongName(),
				HEIGHT_OPTION.getLongName(),
				OBJECT_COLOR.getLongName(),
				SAVE_OPTION.getLongName(),
				VERBOSE_OPTION.getLongName()));
		// Rectangle
		examples.append("Draw a blue filled rectangle with a red border on to a new color image and save it locally, using verbose mode\n");
		examples.append(String.format("\t%s %s --%s 4 --%s zxp7 --%s color --%s 400 --%s 400 --%s 150 --%s 100 --%s 0xff0000 --%s 0x0000ff --%s /path/to/myRectanglePic.bmp --%s%n",
				"java -jar zsdk_card_api.jar",
				getCommandName(),
				DRAW_RECTANGLE.getLongName(),
				PRINTER_MODEL.getLongName(),
				GRAPHIC_FORMAT.getLongName(),
				X_OFFSET_OPTION.getLongName(),
				Y_OFFSET_OPTION.getLongName(),
				WIDTH_OPTION.getLongName(),
				HEIGHT_OPTION.getLongName(),
				OBJECT_COLOR.getLongName(),
				OBJECT_BACKGROUND_COLOR.getLongName(),
				SAVE_OPTION.getLongName(),
				VERBOSE_OPTION.getLongName()));
		
		return examples.toString();
	}

}
