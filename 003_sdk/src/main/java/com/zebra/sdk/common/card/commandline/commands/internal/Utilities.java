package com.zebra.sdk.common.card.commandline.commands.internal;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.DriverPrinterConnection;
import com.zebra.sdk.comm.MultichannelTcpConnection;
import com.zebra.sdk.comm.TcpStatusConnection;
import com.zebra.sdk.comm.internal.ConnectionBuilderInternal;
import com.zebra.sdk.common.card.commandline.internal.Option;
import com.zebra.sdk.common.card.commandline.internal.ParsedArguments;
import com.zebra.sdk.common.card.commandline.internal.ZebraCardCommandConstants;
import com.zebra.sdk.common.card.containers.AlarmInfo;
import com.zebra.sdk.common.card.containers.ParameterInfo;
import com.zebra.sdk.common.card.containers.PrinterStatusInfo;
import com.zebra.sdk.common.card.enumerations.CardDestination;
import com.zebra.sdk.common.card.enumerations.CardSide;
import com.zebra.sdk.common.card.enumerations.CardSource;
import com.zebra.sdk.common.card.enumerations.MagEncodingType;
import com.zebra.sdk.common.card.enumerations.OrientationType;
import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.enumerations.SmartCardType;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.graphics.enumerations.PrinterModel;
import com.zebra.sdk.common.card.graphics.enumerations.RotationType;
import com.zebra.sdk.common.card.printer.ZebraCardPrinter;
import com.zebra.sdk.common.card.utilities.internal.XmlUtils;
import com.zebra.sdk.remote.comm.MultichannelRemoteConnection;
import com.zebra.sdk.remote.comm.RemoteConnection;
import com.zebra.sdk.remote.comm.RemoteStatusConnection;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.settings.internal.JsonHelper;
import com.zebra.sdk.util.internal.JacksonObjectMapperFactory;
import com.zebra.sdk.zmotif.xml.internal.XmlBuilder;
import com.zebra.sdk.zmotif.xml.internal.XmlParser;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.validator.routines.IntegerValidator;

/**
 * This class is meant to provide resources to ZebraCardCommands.
 */
class Utilities {

    /**
     * Determines whether user elected to conduct operation on
     * the front (default) or back side of the card.
     *
     * @param parsedArguments
     *        The arguments parsed from the command line
     *
     * @return {@link CardSide#Front CardSide.Front} or {@link CardSide#Back CardSide.Back} depending on user input
     */
    public static CardSide getCardSide(ParsedArguments parsedArguments) throws IllegalArgumentException {
        // With no side option the side is front. A value other than "front" or "back", compared
        // case-insensitively, returns null, so callers must check for null.
        String side = "front";
        if(parsedArguments.containsOption(ZebraCardCommandConstants.SIDE_OPTION)) {
            side = parsedArguments.getOptionArgument(ZebraCardCommandConstants.SIDE_OPTION);
        }
        CardSide cardSide = null;
        if (side.equalsIgnoreCase("front")) {
            cardSide = CardSide.Front;
        } else if (side.equalsIgnoreCase("back")) {
            cardSide = CardSide.Back;
        }
        return cardSide;
    }

    /**
     * Parses user input to return the correct {@link PrintType} enumeration
     * if the "-printtype" {@link com.zebra.sdk.common.card.commandline.internal.Option Option} is supplied.
     *
     * If the "-printtype" {@link com.zebra.sdk.common.card.commandline.internal.Option Option} is not supplied on the command line,
     * it defaults to {@link PrintType#Color PrintType.Color}.
     *
     * @param option
     *        An {@link com.zebra.sdk.common.card.commandline.internal.Option} object representing the "-printtype" option
     * @param parsedArguments
     *        The command line arguments parsed
     *
     * @return The determined {@link PrintType} that the ribbon will use to print
     */
    public static PrintType getPrintType(Option option, ParsedArguments parsedArguments) {
        PrintType printType = PrintType.Color;
        if (parsedArguments.containsOption(option)) {
            // The argument is read again for each comparison. A value not in the list, such as
            // "black", keeps the Color default, the same as leaving the option out.
            if(parsedArguments.getOptionArgument(option).equalsIgnoreCase("color")) {
                printType = PrintType.Color;
            }
            else if (parsedArguments.getOptionArgument(option).equalsIgnoreCase("mono")) {
                // The word "mono" selects MonoK, and "gray" on the next branch selects GrayDye.
                printType = PrintType.MonoK;
            }
            else if (parsedArguments.getOptionArgument(option).equalsIgnoreCase("gray")) {
                printType = PrintType.GrayDye;
            }
            else if (parsedArguments.getOptionArgument(option).equalsIgnoreCase("overlay")) {
                printType = PrintType.Overlay;
            }
        }
        return printType;
    }

    /**
     * Parses user input to return the correct {@link RotationType} enumeration
     * if the "-rotation" {@link com.zebra.sdk.common.card.commandline.internal.Option Option} is supplied.
     *
     * If the "-rotation" {@link com.zebra.sdk.common.card.commandline.internal.Option Option} is not supplied on the command line,
     * it defaults to {@link RotationType#RotateNoneFlipNone RotationType.RotateNoneFlipNone}.
     *
     * @param parsedArguments
     *        The arguments parsed from the command line
     *
     * @return The determined {@link RotationType} to rotate the image
     */
    public static RotationType getRotationType(ParsedArguments parsedArguments) {
        RotationType rotationType = RotationType.RotateNoneFlipNone;
        if (parsedArguments.containsOption(ZebraCardCommandConstants.ROTATION_OPTION)) {
            String rotationTypeString = parsedArguments.getOptionArgument(ZebraCardCommandConstants.ROTATION_OPTION);
            // Only the exact strings "0", "90", "180" and "270" are accepted. Values such as "
            // 90", "-90" or "360" return null rather than the default.
            if (rotationTypeString.equals("0")) {
                rotationType = RotationType.RotateNoneFlipNone;
            }
            else if (rotationTypeString.equals("90")) {
                rotationType = RotationType.Rotate90FlipNone;
            }
            else if (rotationTypeString.equals("180")) {
                rotationType = RotationType.Rotate180FlipNone;
            }
            else if (rotationTypeString.equals("270")) {
                rotationType = RotationType.Rotate270FlipNone;
            }
            else {
                rotationType = null;
            }
        }
        return rotationType;
    }

    /**
     * Parses user input to return the correct {@link com.zebra.sdk.common.card.graphics.enumerations.PrinterModel ZXPSeries} enumeration
     * if the "-printermodel" {@link com.zebra.sdk.common.card.commandline.internal.Option Option} is supplied.
     *
     * If the "-printermodel" {@link com.zebra.sdk.common.card.commandline.internal.Option Option} is not supplied on the command line,
     * it defaults to {@link com.zebra.sdk.common.card.graphics.enumerations.PrinterModel#ZXPSeries7 ZXPSeries7}.
     *
     * @param parsedArguments
     *        The command line arguments parsed
     *
     * @return The determined {@link com.zebra.sdk.common.card.graphics.enumerations.PrinterModel} of the printer
     */
    public static PrinterModel getPrinterModelType(ParsedArguments parsedArguments) throws IllegalArgumentException {
        PrinterModel model = PrinterModel.ZXPSeries7;
        if(parsedArguments.containsOption(ZebraCardCommandConstants.PRINTER_MODEL)) {
            // Lowercasing with Locale.US keeps the match independent of the default locale's case
            // rules. Matching is by substring and is tried in this order, so "zxp10" is taken as
            // ZXPSeries1. "zxp 3", which has a space, matches nothing and keeps the ZXPSeries7
            // default.
            String printermodel = parsedArguments.getOptionArgument(ZebraCardCommandConstants.PRINTER_MODEL).toLowerCase(Locale.US);
            if(printermodel.contains("zxp1")) {
                model = PrinterModel.ZXPSeries1;
            }
            else if(printermodel.contains("zxp3")) {
                model = PrinterModel.ZXPSeries3;
            }
            else if(printermodel.contains("zxp7")) {
                model = PrinterModel.ZXPSeries7;
            }
            else if(printermodel.contains("zxp8")) {
                model = PrinterModel.ZXPSeries8;
            }
            else if(printermodel.contains("zxp9")) {
                model = PrinterModel.ZXPSeries9;
            }
        }
        return model;
    }

    /**
     * Parses user input to return the correct {@link CardSource} enumeration
     * if the "-source" {@link com.zebra.sdk.common.card.commandline.internal.Option Option} is supplied.
     *
     * If the "-source" {@link com.zebra.sdk.common.card.commandline.internal.Option Option} is not supplied on the command line,
     * it defaults to {@link CardSource#Feeder CardSource.Feeder}.
     *
     * @param parsedArguments
     *        The command line arguments parsed
     *
     * @return The determined {@link CardSource} of the printer
     */
    public static CardSource getCardSource(ParsedArguments parsedArguments) {
        CardSource source = CardSource.Feeder;
        if(parsedArguments.containsOption(ZebraCardCommandConstants.SOURCE_OPTION)) {
            String cardSource = parsedArguments.getOptionArgument(ZebraCardCommandConstants.SOURCE_OPTION);
            // Matching ignores case. An unrecognized value keeps Feeder, the same as leaving the
            // option out.
            if(cardSource.equalsIgnoreCase("atm")) {
                source = CardSource.ATM;
            }
            else if(cardSource.equalsIgnoreCase("internal")) {
                source = CardSource.Internal;
            }
            else if(cardSource.equalsIgnoreCase("autodetect")) {
                source = CardSource.AutoDetect;
            }
        }
        return source;
    }

    /**
     * Parses user input to return the correct {@link CardDestination} enumeration
     * if the "-desination" {@link com.zebra.sdk.common.card.commandline.internal.Option Option} is supplied.
     *
     * If the "-desination" {@link com.zebra.sdk.common.card.commandline.internal.Option Option} is not supplied on the command line,
     * it defaults to {@code null}.
     *
     * @param parsedArguments
     *        The command line arguments parsed
     *
     * @return The determined {@link CardDestination} of the printer
     */
    public static CardDestination getCardDestination(ParsedArguments parsedArguments) {
        // The default is null. An unrecognized destination also returns null, so callers cannot
        // tell it apart from a missing option.
        CardDestination destination = null;
        if(parsedArguments.containsOption(ZebraCardCommandConstants.DESTINATION_OPTION)) {
            String cardDest = parsedArguments.getOptionArgument(ZebraCardCommandConstants.DESTINATION_OPTION);
            if(cardDest.equalsIgnoreCase("eject")) {
                destination = CardDestination.Eject;
            }
            else if(cardDest.equalsIgnoreCase("lamTop")) {
                destination = CardDestination.LaminatorTop;
            }
            else if(cardDest.equalsIgnoreCase("lamBot")) {
                destination = CardDestination.LaminatorBottom;
            }
            else if(cardDest.equalsIgnoreCase("lamAny")) {
                destination = CardDestination.LaminatorAny;
            }
            else if(cardDest.equalsIgnoreCase("hold")) {
                destination = CardDestination.Hold;
            }
            else if(cardDest.equalsIgnoreCase("reject")) {
                destination = CardDestination.Reject;
            }
        }
        return destination;
    }

    /**
     * Determines the maximum image dimensions that are supported for the printer in its current orientation.
     * @param printerModel
     *        The model of printer in use
     * @param orientation
     *        The current orientation of the card
     * @param maxWidth
     *        The container object which stores the min and max supported image widths for the printer
     * @param maxHeight
     *        The container object which stores the min and max supported image heights for the printer
     */
    public static void getMaxWidthAndHeight(PrinterModel printerModel, OrientationType orientation, ParameterInfo maxWidth, ParameterInfo maxHeight) {
        int width = 0;
        int height = 0;
        // A null orientation throws NullPointerException here, and getOrientationType returns null
        // for unrecognized input. Any other orientation falls to the default branch and leaves
        // both limits at 0.
        switch(orientation) {
            case Landscape:
                switch (printerModel) {
                    case ZXPSeries3:
                    case ZXPSeries1: // ZXP1/3 images can be up to 1024x640 in landscape
                        width = 1024;
                        height = 640;
                        break;

                    case ZXPSeries9:
                    case ZXPSeries8:
                        width = 1024;
                        height = 648;
                        break;

                    // ZXPSeries7 and every model not listed above get 1006x640.
                    default:
                        width = 1006;
                        height = 640;
                        break;
                }
                break;

            case Portrait:
                switch (printerModel) {
                    case ZXPSeries1:  // ZXP1/3 images can be up to 640x1024 in portrait
                    case ZXPSeries3:
                        width = 640;
                        height = 1024;
                        break;

                    case ZXPSeries9:
                    case ZXPSeries8:
                        width = 648;
                        height = 1024;
                        break;

                    default:
                        width = 640;
                        height = 1006;
                        break;
                }
                break;

            default:
                break;
        }
        // Only maximumValue is written. Any minimum values already in the two containers are left
        // as they were.
        maxWidth.maximumValue = width;
        maxHeight.maximumValue = height;
    }

    /**
     * Build the XML from a map of data to print on the smart card.
     * @param namespace
     *        The root namespace for the XML string
     * @param data
     *        The key value pairs to create the XML string entries with
     * @return The XML appropriate string if the build is successful
     * @throws SettingsException if a key is not valid
     */
    public static String convertMapToXml(String namespace, Map<String, String> data) throws SettingsException {
        return XmlBuilder.buildXmlFromMap(namespace, data, false);
    }

    /**
     * Converts a class object into a Map
     * @param zebraCardContainer
     *        The container class' public members are used as the key value pairs for the Map.
     * @return The Map of data extracted from the class object
     * @throws IllegalArgumentException if the container is not a container class
     * @throws IllegalAccessException if the class members can not be accessed
     */
    public static Map<String, String> convertContainerToMap(Object zebraCardContainer) throws IllegalArgumentException, IllegalAccessException {
        Map<String, String> map = new LinkedHashMap<>();

        // getDeclaredFields returns only this class's own fields, static ones included, and no
        // inherited ones. The map keeps the order the reflection call returns them in.
        for(Field field : zebraCardContainer.getClass().getDeclaredFields()) {
            // An AlarmInfo field becomes two keys. A field named "alarmInfo" with value 3 gives
            // "alarmInfo.value" = "3" and "alarmInfo.description" = its text.
            if (field.get(zebraCardContainer) instanceof AlarmInfo) {
                AlarmInfo alarmInfo = (AlarmInfo) field.get(zebraCardContainer);
                map.put(field.getName() + ".value", Integer.toString(alarmInfo.value));
                map.put(field.getName() + ".description", alarmInfo.description);
            } else {
                map.put(field.getName(), field.get(zebraCardContainer).toString());
            }
        }
        return map;
    }

    /**
     * Converts XML or JSON data into a Map; returns an empty Map if the data cannot be parsed.
     */
    public static Map<String, String> convertDataToMap(String data) {
        Map<String, String> choiceStringMap = new LinkedHashMap<>();

        try {
            // XML is tried before JSON. Input that is neither, or that fails while parsing, yields
            // the empty map created above rather than an exception.
            if (XmlUtils.isValidXml(data)) {
                choiceStringMap = XmlParser.buildMapFromXmlDocument(data);
            } else if (JsonHelper.isValidJson(data.getBytes())) {
                choiceStringMap = convertJsonDataToMap(data);
            }
        }
        catch (Exception e) {}

        return choiceStringMap;
    }

    /**
     * Converts an XML document into a Map
     * @param xml
     *        The XML document to be parsed
     * @return The Map of data from the XML
     * @throws ZebraCardException if the XML is invalid
     */
    public static Map<String, String> convertXmlDataToMap(String xml) throws ZebraCardException {
        Map<String, String> map = new LinkedHashMap<String, String>();

        // Input that is not valid XML returns an empty map without throwing. Only an IOException
        // from the parser is wrapped in ZebraCardException.
        if(XmlUtils.isValidXml(xml)) {
            try {
                map = XmlParser.buildMapFromXmlDocument(xml);
            }
            catch(IOException e) {
                throw new ZebraCardException(e.getLocalizedMessage(), e);
            }
        }
        return map;
    }

    /**
     * Converts JSON data into a map of Key/Value pairs
     * @param json a string of JSON data
     * @return a map of Key/Value pairs from the JSON data
     *
     * @throws JsonParseException if the string is not valid JSON
     * @throws JsonMappingException if parsed JSON can not be converted to a map
     * @throws IOException if operation failed or interrupted
     */
    public static Map<String, String> convertJsonDataToMap(String json) throws IOException, JsonParseException, JsonMappingException {
        Map<String, String> map = new LinkedHashMap<String, String>();

        if(JsonHelper.isValidJson(json.getBytes())) {
            // The anonymous TypeReference subclass keeps the Map<String, String> type available at
            // runtime, so Jackson knows what to build. A top-level JSON value that cannot map to
            // that type raises JsonMappingException.
            TypeReference<Map<String, String>> typeRef = new TypeReference<Map<String, String>>() {};
            // Deserialization goes from JSON document to a Java data structure
            map = (Map <String, String>) JacksonObjectMapperFactory.getInstance().readValue(json, typeRef);
        }
        return map;
    }

    /**
     * Removes all connection types that are not supported by card printers from the builder, so that they cannot
     * be used in the card sdk.
     */
    public static void removeNonCardConnectionClassses() {
       // Each call removes one connection class from ConnectionBuilderInternal. After this runs,
       // the builder can no longer produce these six types.
       ConnectionBuilderInternal.removeConnectionType(MultichannelTcpConnection.class);
       ConnectionBuilderInternal.removeConnectionType(TcpStatusConnection.class);
       ConnectionBuilderInternal.removeConnectionType(DriverPrinterConnection.class);
       ConnectionBuilderInternal.removeConnectionType(MultichannelRemoteConnection.class);
       ConnectionBuilderInternal.removeConnectionType(RemoteConnection.class);
       ConnectionBuilderInternal.removeConnectionType(RemoteStatusConnection.class);
    }
    
    /**
     * Parses user input to return the correct {@link OrientationType} enumeration
     * if the "-orientation" {@link com.zebra.sdk.common.card.commandline.internal.Option Option} is supplied.
     *
     * If the "-orientation" {@link com.zebra.sdk.common.card.commandline.internal.Option Option} is not supplied on the command line,
     * it defaults to {@link OrientationType#Landscape OrientationType.Landscape}.
     *
     * @param parsedArguments
     *        The command line arguments parsed
     *
     * @return The determined {@link OrientationType}, or {@code null} if the input is not recognized
     */
	public static OrientationType getOrientationType(ParsedArguments parsedArguments) {
		OrientationType orientationType = OrientationType.Landscape;
	    if (parsedArguments.containsOption(ZebraCardCommandConstants.ORIENTATION_OPTION)) {
	    	String orientationString = parsedArguments.getOptionArgument(ZebraCardCommandConstants.ORIENTATION_OPTION);
	    	// Matching ignores case. Any value other than "landscape" or "portrait" returns null,
	    	// and getMaxWidthAndHeight cannot take that null.
	    	if (orientationString.equalsIgnoreCase("landscape")) {
	    		orientationType = OrientationType.Landscape;
	    	}
	    	else if (orientationString.equalsIgnoreCase("portrait")) {
	    		orientationType = OrientationType.Portrait;
	    	}
        	else {
                orientationType = null;
            }
        }
	    return orientationType;
	}

    /**
     * Parses user input to return the correct {@link SmartCardType}
     * enumeration if the "-type" {@link com.zebra.sdk.common.card.commandline.internal.Option Option} is supplied.
     *
     * If the  "-type" {@link com.zebra.sdk.common.card.commandline.internal.Option Option} is not supplied
     * on the command line, it defaults to {@link SmartCardType#Contact SmartCardType.Contact}.
     *
     * @param parsedArguments
     *        The command line arguments parsed
     *
     * @return The determined {@link SmartCardType}
     */
    public static SmartCardType getSmartcardType(ParsedArguments parsedArguments) {
        SmartCardType smartCardType = SmartCardType.Contact;

        if (parsedArguments.containsOption(ZebraCardCommandConstants.SMARTCARD_TYPE)) {
            String smartCardTypeString = parsedArguments.getOptionArgument(ZebraCardCommandConstants.SMARTCARD_TYPE);

            // Matching ignores case. Any value other than "contact" or "contactless" returns null
            // instead of the Contact default.
            if (smartCardTypeString.equalsIgnoreCase("contact")) {
                smartCardType = SmartCardType.Contact;
            }
            else if (smartCardTypeString.equalsIgnoreCase("contactless")){
                smartCardType = SmartCardType.Contactless;
            }
            else {
                smartCardType = null;
            }
        }

        return smartCardType;
    }

    /**
     * Parses user input to return the correct {@link MagEncodingType} enumeration
     * if the "-type" {@link com.zebra.sdk.common.card.commandline.internal.Option Option} is supplied.
     *
     * If the  "-type" {@link com.zebra.sdk.common.card.commandline.internal.Option Option} is not supplied
     * on the command line, it defaults to {@link MagEncodingType#ISO MagEncodingType.ISO}.
     *
     * @param parsedArguments
     *        The command line arguments parsed
     *
     * @return The determined {@link MagEncodingType}
     */
    public static MagEncodingType getMagEncodingType(ParsedArguments parsedArguments) {
        MagEncodingType encodingType = MagEncodingType.ISO;
        if (parsedArguments.containsOption(ZebraCardCommandConstants.MAG_ENCODE_TYPE)) {
            String typeString = parsedArguments.getOptionArgument(ZebraCardCommandConstants.MAG_ENCODE_TYPE);
            // "iso" is the only value recognized. Any other value also leaves ISO, so this method
            // never returns another type.
            if (typeString.equalsIgnoreCase("iso")) {
                encodingType = MagEncodingType.ISO;
            }
        }

        return encodingType;
    }

    /**
     * Checks if the options given on the command line are all contained in the set of valid options
     * @param validOptions the options allowed for the command
     * @param parsedArguments the command line arguments parsed
     * @return true if no option outside of validOptions is present
     */
    public static boolean checkCommandOptions(Set<Option> validOptions, ParsedArguments parsedArguments){
    	boolean isOptionValid = true;
    	// Each valid option that is present subtracts one from the given count, so any remainder
    	// means an option outside the set. For example, 3 options given with 2 of them valid
    	// leaves 1, which gives false. With no options given the result is true, even when
    	// validOptions is empty.
    	int optSize = parsedArguments.getOptSize();
    	for(Option validOption : validOptions){
    		if(parsedArguments.containsOption(validOption)){
    			optSize--;
    		}
    	}
    	if(optSize > 0){
    		isOptionValid = false;
    	}
    	return isOptionValid;
    }

    /**
     * Checks if the quantity option is valid
     * @param parsedArguments the command line arguments parsed
     * @return integer value of copies, default is 1
     * @throws IllegalArgumentException if quantity is incorrect
     */
    public static Integer isCopiesOptionValid(ParsedArguments parsedArguments) throws IllegalArgumentException{
    	Integer copies = 1;
    	if(parsedArguments.containsOption(ZebraCardCommandConstants.QUANTITY_OPTION)) {
    		IntegerValidator iv = new IntegerValidator();
			// validate returns null for text that is not a whole number or that lies outside the
			// int range. minValue(copies, 1) accepts 1 and above. "3" gives 3, while "0", "-2",
			// "1.5" and "abc" all throw.
			copies = iv.validate(parsedArguments.getOptionArgument(ZebraCardCommandConstants.QUANTITY_OPTION));
			if(copies == null || !iv.minValue(copies, 1)){
				throw new IllegalArgumentException("Invalid quantity. The quantity must be a whole number greater than 0.");
			}
		}
    	return copies;
    }

    /**
     * Queries the printer's status and reports whether it can take a job: true only when both the
     * alarm code and the error code are zero or below. Any positive code prints a message to
     * standard output and returns false.
     */
    public static boolean isPrinterReady(Command command, ZebraCardPrinter printer) throws ConnectionException, SettingsException, ZebraCardException {
        boolean isReady = true;
        command.verbosePrint("Checking printer status...");
        PrinterStatusInfo printerStatus = printer.getPrinterStatus();

        int errorCode = printerStatus.errorInfo.value;
        int alarmCode = printerStatus.alarmInfo.value;
        if (alarmCode > 0 || errorCode > 0) {
            isReady = false;
            String errorText = "";
            // When both codes are positive, only the alarm is reported. For example, alarm 4001
            // with error 12 prints the alarm number and its description, and the error is left
            // out.
            if (alarmCode > 0) {
                errorText = printerStatus.alarmInfo.value + " " + printerStatus.alarmInfo.description;
            }
            else if (errorCode > 0) {
                errorText = printerStatus.errorInfo.value + " " + printerStatus.errorInfo.description;
            }
            // This message is printed whether or not verbose output is on, so the user always sees
            // why the command stopped.
            System.out.println(String.format("%s (%s), please correct and try again", printerStatus.status, errorText));
        } else {
            command.verboseFormatPrint("%s%n", printerStatus.status);
        }
        return isReady;
    }

}
