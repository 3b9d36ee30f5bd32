/*
 * Builds the shared Option and OptionGroup instances used by the command line commands when the
 * class loads, plus argument-count ranges and the command prefix. Each Option is built by a
 * constructor and then changed by chained addArg or setLongTitle calls, each of which returns the
 * same object. Short and long titles repeat across sections, and ParsedArguments looks options up
 * only by title. So two options are told apart only by which Option object a caller checks. The
 * fields are final, but the Options stay mutable through their setters, so a change reaches every
 * user of the shared instance.
 */
package com.zebra.sdk.common.card.commandline.internal;

import com.zebra.sdk.util.internal.Range;

/**
 * Declares static constants for the initial SDK command line command.
 */
public abstract class ZebraCardCommandConstants {
	
	/**
	 * The two-argument constructor plus setLongTitle gives the same object as the three-argument
	 * form below; toString prints "-h/--help  - Print the help message", with two spaces because
	 * there is no argument.
	 */
	public static final Option HELP_OPTION = new Option("h", "Print the help message").setLongTitle("help");
	public static final Option VERBOSE_OPTION = new Option("v", "Verbose output").setLongTitle("verbose");
	public static final Option USB_OPTION = new Option("u", "usb", "Force connection to be made via USB");
	/**
	 * Has the same short and long titles as USB_OPTION and differs only in description, so
	 * containsOption gives the same answer for both.
	 */
	public static final Option USB_DISCOVERY_OPTION = new Option("u", "usb", "USB Discovery");
	public static final Option TCP_OPTION = new Option("t", "tcp", "Force connection to be made via TCP.");
	/**
	 * isValid counts how many of USB and TCP are present, so "-u -t" reaches 2 and fails;
	 * getErrorMessage then reads "Only one of the following may be provided: -u/--usb -t/--tcp ".
	 */
	public static final OptionGroup TCP_USB_GROUP = OptionGroup.createGroup(USB_OPTION, TCP_OPTION);
	/**
	 * addArg with true only records that the argument is required, since Parser attaches the next
	 * non-option token either way; toString gives "-m/--model <printerModel> - Printer model
	 * (...)".
	 */
	public static final Option PRINTER_MODEL = new Option("m", "model", "Printer model (zxp1, zxp3, zxp7, zxp8, or zxp9)").addArg("printerModel", true);
    /**
     * The short title "s" is shared with SOURCE_OPTION and SUBNET_OPTION, so a parsed "-s" counts
     * as present for any of them that a caller checks.
     */
    public static final Option SAVE_OPTION = new Option("s", "save", "Save to a local file").addArg("filePath", true);
    /**
     * "x" is also the short title of X_OFFSET_OPTION.
     */
    public static final Option XML_OPTION = new Option("x", "xml", "Output XML");

	// Card Operations
	public static final Option SOURCE_OPTION = new Option("s", "source", "Card Source (feeder, atm, internal)").addArg("source", true);
	/**
	 * "d" is also used by DIRECTED_BROADCAST_OPTION, DIFFUSION_OPTION and GRAPHIC_DATA_OPTION.
	 */
	public static final Option DESTINATION_OPTION = new Option("d", "destination", "Card Destination (eject, reject, hold, lamTop, lamBot, lamAny)").addArg("destination", true);
    public static final Option JOB_STATUS_OPTION = new Option("js", "job", "Job status (ZMotif printers only)").addArg("jobId", true);
    /**
     * The argument is optional: when the next token is an option or there is none, Parser stores
     * null and getOptionArgument returns null, so only containsOption shows that the flag was
     * given.
     */
    public static final Option JOB_SETTINGS_OPTION = new Option("ps", "printsettings", "Print settings").addArg("printSetting", false);

    // Printer Discovery
    public static final Option LOCAL_BROADCAST_OPTION = new Option("l", "local", "Local Broadcast Discovery");
    public static final Option SUBNET_OPTION = new Option("s", "subnet", "Subnet Discovery").addArg("addr", true);
    public static final Option DIRECTED_BROADCAST_OPTION = new Option("d", "directed", "Directed Discovery").addArg("addr", true);
    public static final Option JSON_OPTION = new Option("j", "json", "Output JSON");
    /**
     * "t" also belongs to TCP_OPTION, HALFTONE_OPTION and DRAW_TEXT; the timeout value is kept as
     * the raw string token.
     */
    public static final Option TIMEOUT_OPTION = new Option("t", "timeout", "Discovery Timeout in ms").addArg("mills", true);

    // Job Settings
    public static final Option X_OFFSET_OPTION = new Option("x", "xoffset", "X-offset in pixels").addArg("xOffset", true);
    public static final Option Y_OFFSET_OPTION = new Option("y", "yoffset", "Y-offset in pixels").addArg("yOffset", true);
    public static final Option WIDTH_OPTION = new Option("w", "width", "Image width in pixels").addArg("width", true);
    public static final Option HEIGHT_OPTION = new Option("z", "height", "Image height in pixels").addArg("height", true);
    public static final Option GRAPHIC_FORMAT = new Option("f", "format", "Graphic format (color, mono, gray, overlay)").addArg("graphicFormat", true);
    /**
     * A flag without addArg has hasArg false, yet Parser still takes a following non-option token
     * as its value rather than as a positional argument.
     */
    public static final Option CROP_OPTION = new Option("c", "crop", "Crop image");
    public static final Option EXTRACT_MONO_OPTION = new Option("e", "extract", "Extract monochrome image data");
    public static final Option ORIENTATION_OPTION = new Option("o", "orientation", "Image orientation (landscape, portrait)").addArg("orientation", true);
    public static final Option RED_THRESHOLD_OPTION = new Option("r", "red", "Red pixel threshold level (0-255)").addArg("red", true);
    public static final Option GREEN_THRESHOLD_OPTION = new Option("g", "green", "Green pixel threshold level (0-255)").addArg("green", true);
    public static final Option BLUE_THRESHOLD_OPTION = new Option("b", "blue", "Blue pixel threshold level (0-255)").addArg("blue", true);
    public static final Option DIFFUSION_OPTION = new Option("d", "diffusion", "Diffusion algorithm");
    /**
     * A value such as "6x6" does not start with a dash, so Parser takes it as the value of the
     * option before it.
     */
    public static final Option HALFTONE_OPTION = new Option("t", "halftone", "Halftone algorithm (6x6, 8x8)").addArg("halftone", true);
    public static final Option QUANTITY_OPTION = new Option("q", "quantity", "Card quantity").addArg("quantity", true);
    /**
     * Multi-letter short titles are matched whole, because Parser's pattern captures every word
     * character after the dashes: "-cs" becomes the key "cs", not "c" and "s".
     */
    public static final Option SIDE_OPTION = new Option("cs", "side", "Card side (front, back)").addArg("side", true);

    // Print Job Options
    public static final Option PRINT_COLOR = new Option("c", "color", "Color image (24bpp)").addArg("filePath", true);
    public static final Option PRINT_MONO = new Option("m", "mono", "Monochrome image (1bpp)").addArg("filePath", true);
    public static final Option PRINT_GRAY = new Option("g", "gray", "Gray image (8bpp)").addArg("filePath", true);
    /**
     * The overlay path is optional, so "-o" followed by another option stores null.
     */
    public static final Option PRINT_OVERLAY = new Option("o", "overlay", "Overlay image (1bpp)").addArg("filePath", false);
    public static final Option DUAL_SIDE_PRINT = new Option("dp", "dualprint", "Print dual sided image (front color and overlay, back mono)");

    // Settings Options
    public static final Option DEVICE_OPTION = new Option("ds", "devicesettings", "Device settings").addArg("deviceSetting", false);
    /**
     * "ss" is also the short title of SENSORS_OPTION.
     */
    public static final Option SET_OPTION = new Option("ss", "set", "Set setting value (print settings will output to console or file only via command line)").addArg("value", true);

    // Status Settings
    public static final Option GENERAL_OPTION = new Option("g", "general", "General status");
    /**
     * "l" is also the short title of LOCAL_BROADCAST_OPTION.
     */
    public static final Option JOB_LIST = new Option("l", "list", "Job list (ZMotif printers only)");
    public static final Option MEDIA_OPTION = new Option("m", "media", "Media status");
	public static final Option SENSORS_OPTION = new Option("ss", "sensors", "Sensors status");
	public static final Option CARD_OPTION = new Option("c", "card", "Card count status");
    public static final Option WIRELESS_OPTION = new Option("w", "wireless", "Wireless status (ZMotif printers only)");
    public static final Option RADIO_OPTION = new Option("r", "radio", "Wireless radio status (ZMotif printers only)");
    public static final Option ACCESSPOINT_OPTION = new Option("a", "accesspoint", "Wireless access point scan (ZMotif printers only)").addArg("scanIterations", true);
	public static final Option PRINTER_OPTION = new Option("p", "printer", "Printer information");

	// Graphics Options
	public static final Option ANTI_ALIAS = new Option("a", "antialias", "Anti-Alias");
	public static final Option DRAW_IMAGE = new Option("i", "image", "Draw image").addArg("filePath", true);
	public static final Option DRAW_TEXT = new Option("t", "text", "Draw text");
	public static final Option DRAW_BARCODE = new Option("b", "barcode", "Draw barcode  (code39, ean13, qrCode)").addArg("barcodeType", true);
	public static final Option DRAW_RECTANGLE = new Option("r", "rectangle", "Draw rectangle").addArg("lineThickness", true);
	/**
	 * "rt" is also the short title of TEMPLATE_GET_TEMPLATE_NAMES.
	 */
	public static final Option ROTATION_OPTION = new Option("rt", "rotation", "Rotate (0, 90, 180, 270)").addArg("rotation", true);
	public static final Option HORIZONTAL_ALIGNMENT = new Option("ha", "horizAlign", "Horizontal alignment (left, center, right)").addArg("horizAlignment", true);
	public static final Option VERTICAL_ALIGNMENT = new Option("va", "vertAlign", "Vertical alignment (top, center, bottom)").addArg("vertAlignment", true);
	public static final Option GRAPHIC_DATA_OPTION = new Option("d", "data", "Data").addArg("data", true);
    public static final Option BARCODE_MULTIPLIER = new Option("bm", "multiplier", "Barcode multiplier").addArg("multiplier", true);
    /**
     * Shares both "c" and the long title "color" with PRINT_COLOR; a value like "0xffffff" has no
     * leading dash, so Parser takes it as the argument.
     */
    public static final Option OBJECT_COLOR = new Option("c", "color", "Graphic rgb color (0xffffff)").addArg("color", true);
    public static final Option OBJECT_BACKGROUND_COLOR = new Option("bc", "backgroundColor", "Background rgb color for rectangle (0xffffff)").addArg("color", true);

    // Magnetic stripe reader
    public static final Option MAG_READ_OPERATION = new Option("r", "read", "Read data from magnetic card");
    public static final Option MAG_WRITE_OPERATION = new Option("w", "write", "Write data to a magnetic card (yes, no)").addArg("verify", true);
    public static final Option MAG_ENCODE_TYPE = new Option("e", "encodingtype", "Magnetic encoding type (iso)").addArg("encodingType", true);
    public static final Option MAG_COERCIVITY_TYPE = new Option("c", "coercivity", "Magnetic coercivity type (low, high)").addArg("coercivity", true);
    /**
     * The track data is optional, so a bare "-t1" stores null, the same as for the other two
     * tracks.
     */
    public static final Option MAG_TRACK_1 = new Option("t1", "track1", "Track 1").addArg("data", false);
    public static final Option MAG_TRACK_2 = new Option("t2", "track2", "Track 2").addArg("data", false);
    public static final Option MAG_TRACK_3 = new Option("t3", "track3", "Track 3").addArg("data", false);

    // Smart card operations
    public static final Option SMARTCARD_TYPE = new Option("ct", "cardtype", "Smartcard type (contact, contactless)").addArg("type", true);

    // Template settings
    public static final Option TEMPLATE_PRINT_JOB = new Option("pt", "printtemplate", "Print template").addArg("templateName", false);
    public static final Option TEMPLATE_FILE_NAME = new Option("tn", "templatename", "Template name").addArg("templateName", true);
    public static final Option TEMPLATE_FILE_PATH = new Option("tf", "templatefilepath", "Template file path").addArg("filePath", true);
    public static final Option TEMPLATE_IMAGE_NAME = new Option("in", "imagename", "Image name").addArg("imageName", true);
    public static final Option TEMPLATE_IMAGE_PATH = new Option("if", "imagefilepath", "Image file path").addArg("filePath", true);
    public static final Option TEMPLATE_FIELD_DATA = new Option("fd", "fielddata", "Template field data (JSON or XML)").addArg("fieldData", true);
    public static final Option TEMPLATE_FIELD_DATA_PATH = new Option("fp", "fieldpath", "Template field data file path").addArg("filePath", true);
    /**
     * "fn" is also the short title of FONT_NAME, so the two are told apart only by which command
     * checks them.
     */
    public static final Option TEMPLATE_GET_FIELD_NAMES = new Option("fn", "fieldnames", "Retrieve list of field names from a stored template").addArg("templateName", true);
    public static final Option TEMPLATE_STORE_FILE = new Option("sf", "storefile", "Store a template related file (template or image file)");
    public static final Option TEMPLATE_DELETE_FILE = new Option("df", "deletefile", "Delete a stored template related file (template or image file)");
    public static final Option TEMPLATE_GET_TEMPLATE_NAMES = new Option("rt", "retrievetemplates", "Retrieve list of stored template file names");
    public static final Option TEMPLATE_GET_IMAGE_NAMES = new Option("ri", "retrieveimages", "Retrieve list of stored image file names");

    // Font settings
    public static final Option FONT_NAME = new Option("fn", "fontname", "Font name (arial)").addArg("fontType", true);
    public static final Option FONT_STYLE = new Option("ft", "fontstyle", "Font style (regular, bold, italic, underline)").addArg("fontStyle", true);
    public static final Option FONT_SIZE = new Option("fs", "fontsize", "Font size in pixels").addArg("fontSize", true);

    /**
     * Each Range takes two integer bounds; here they run from (0,0) through (0,1), (1,1) and (1,2)
     * to (2,2), and in each pair the first is never larger than the second.
     */
    public static final Range ZERO_ARG_RANGE = new Range(0,0);
	public static final Range ONE_OPTIONAL_ARG_RANGE = new Range(0, 1);
	public static final Range ONE_ARG_RANGE = new Range(1, 1);
    public static final Range ONE_OR_TWO_ARG_RANGE = new Range(1, 2);
	public static final Range TWO_ARG_RANGE = new Range(2, 2);

	/** Command line command prefix */
    public static final String CMD_PREFIX = "java -jar zsdk_card_api.jar";
}
