/*
 * Turns card, side, smart card, print, fill, graphic and magnetic-encoding requests into variable
 * objects and stores them in XmlBuilder's static fields and per-side lists, where the job XML is
 * later built from them. Overloads that take a settings map look up fixed keys and parse their
 * string values, while the typed overloads turn enum names into lower-case strings. Custom
 * sentinel, character-bit and parity values live in this class's own static fields. They are
 * filled by magSentinel, magCharBits and magCharParity and copied into each new MagVariables when
 * magData runs, so they must be set before magData to take effect.
 */
package com.zebra.sdk.zmotif.xml.internal;

import com.zebra.sdk.common.card.enumerations.CardDestination;
import com.zebra.sdk.common.card.enumerations.CardSide;
import com.zebra.sdk.common.card.enumerations.CardSource;
import com.zebra.sdk.common.card.enumerations.CoercivityType;
import com.zebra.sdk.common.card.enumerations.DataFormat;
import com.zebra.sdk.common.card.enumerations.DataSource;
import com.zebra.sdk.common.card.enumerations.EncodingType;
import com.zebra.sdk.common.card.enumerations.GraphicType;
import com.zebra.sdk.common.card.enumerations.PrintType;
import com.zebra.sdk.common.card.enumerations.SmartCardType;
import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.zmotif.job.internal.CardVariables;
import com.zebra.sdk.zmotif.job.internal.FillVariables;
import com.zebra.sdk.zmotif.job.internal.GraphicVariables;
import com.zebra.sdk.zmotif.job.internal.ZmotifJob;
import com.zebra.sdk.zmotif.job.internal.MagVariables;
import com.zebra.sdk.zmotif.job.internal.PrintVariables;
import com.zebra.sdk.zmotif.job.internal.SideVariables;
import com.zebra.sdk.zmotif.job.internal.SmartCardVariables;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Map;

public class XmlJobControl {
/**
 * Functions in the class are meant to always be able to be called. They should get all the information they need
 * to build the XML element they pertain to.
 */
	static String trk1SentinelFormat = "";
	/**
	 * An empty string in any sentinel field means no custom value. setMagSentinelValues skips it,
	 * so the new MagVariables keeps whatever its constructor gave it for that value.
	 */
	static String trk1Start = "";
	static String trk1End = "";
	static String trk2SentinelFormat = "";
	static String trk2Start = "";
	static String trk2End = "";
	static String trk3SentinelFormat = "";
	static String trk3Start = "";
	static String trk3End = "";
	/**
	 * These defaults (odd parity on all tracks, 7 bits for track 1 and 5 for tracks 2 and 3) are
	 * repeated in resetCustomMagVars, so a change here must be made there as well.
	 */
	static String trk1CharParity = "odd";
	static String trk2CharParity = "odd";
	static String trk3CharParity = "odd";
	static int trk1CharBits = 7;
	static int trk2CharBits = 5;
	static int trk3CharBits = 5;

    /**
     * Each call appends a new entry and never replaces one, so repeated calls for a side build up
     * several entries. Any side other than Front goes to the back list.
     */
    public static void smartCard(final CardSide cardSide, final String smartType, final boolean scOnly){
    	final SmartCardVariables scVars = new SmartCardVariables(cardSide, smartType, scOnly);
    	if (cardSide == CardSide.Front){
    		XmlBuilder.scListFront.add(scVars);
    	} else {
    		XmlBuilder.scListBack.add(scVars);
    	}
    }

    /**
     * Replaces XmlBuilder.cardVars with values read from the settings map. A key missing from the
     * map makes getValue throw a NullPointerException, and a non-numeric data_source or
     * card.thickness throws NumberFormatException.
     */
    public static void card(final Map<String, Setting> settings, final int cardID){
        final String cardCopyRep = settings.get("card.type").getValue();
        final String dataSources = settings.get("data_source").getValue();
        // data_source is a bit mask. Any track bit gives "Mag" even when the Barcode bit is also
        // set, Barcode alone gives "Barcode", and a mask matching no constant (for example 0)
        // gives "None".
        final EnumSet<DataSource> sources = buildDataSourceEnumSet(Integer.parseInt(dataSources));
        String dataSource = "";
        if (sources.contains(DataSource.Track1) || sources.contains(DataSource.Track2) || sources.contains(DataSource.Track3)){
            dataSource = "Mag";
        } else if (sources.contains(DataSource.Barcode)) {
            dataSource = "Barcode";
        } else {
            dataSource = "None";
        }
        String outputLocationStr = "";

        // valueOf needs the setting to match a CardDestination constant name exactly and throws
        // IllegalArgumentException otherwise. The default branch is reached only by constants not
        // listed, which fall back to "eject".
        final CardDestination outputLocation = CardDestination.valueOf(settings.get("card.destination").getValue());
        switch(outputLocation){
            case Eject:
                outputLocationStr = "eject";
                break;
            case Reject:
                outputLocationStr = "reject";
                break;
            case Hold:
                outputLocationStr = "hold";
                break;
            case Feeder:
                outputLocationStr = "feeder";
                break;
            case LaminatorTop:
                outputLocationStr = "lam_top";
                break;
            case LaminatorBottom:
                outputLocationStr = "lam_bot";
                break;
            case LaminatorBoth:
                outputLocationStr = "lam_both";
                break;
            case LaminatorNone:
                outputLocationStr = "lam_none";
                break;
            case LaminatorAny:
                outputLocationStr = "lam_any";
                break;
            default:
                outputLocationStr = "eject";
                break;
        }
        // Only one card entry is held per job, so any earlier one is dropped before the new one is
        // built.
        if (XmlBuilder.cardVars != null){
            XmlBuilder.cardVars = null;
        }
        final CardSource feederSource = CardSource.fromString(settings.get("card.source").getValue());
        final Integer feederThickness = Integer.parseInt(settings.get("card.thickness").getValue());
        // Only the exact string "yes" gives true; "Yes" or "YES" give false. The same test is used
        // for ocp_reprint.
        final boolean deleteAfterPrinting = (settings.get("delete_after").getValue().equals("yes")) ? true : false;
        final boolean ocpReprint = (settings.get("ocp_reprint").getValue().equals("yes")) ? true : false;
        XmlBuilder.cardVars = new CardVariables(
        		feederSource.getValue(),
                cardCopyRep,
                cardID,
                dataSource,
                feederThickness,
                deleteAfterPrinting,
                outputLocationStr,
                ocpReprint
        );
    }

    /**
     * Create an EnumSet for a collection of data sources that make up the card data source.
     */
    protected static EnumSet<DataSource> buildDataSourceEnumSet(final int dataSources)
    {
    	final EnumSet<DataSource> result = EnumSet.noneOf(DataSource.class);

        // A constant is added when its value shares at least one bit with the mask, so a constant
        // whose value is 0 is never added. A mask of 0 gives an empty set.
        for (final DataSource ds : DataSource.values()) {
           if ((dataSources & ds.getValue()) != 0) {
               result.add(ds);
            }
        }
        return result;
    }

    public static void side(final CardSide cardSide, final Map<String, Setting> settings){
    	String tempCardSide = "";
    	// The lower-cased side name forms the keys, so CardSide.Front reads
    	// "image.front.orientation", "image.front.rotation" and so on.
    	tempCardSide = cardSide.name().toLowerCase(Locale.US);
    	final String orientation = settings.get("image.".concat(tempCardSide).concat(".orientation")).getValue().toLowerCase(Locale.US);
    	// Rotation must parse as an int, or NumberFormatException is thrown before anything is
    	// added to a list.
    	final int rotation = Integer.parseInt(settings.get("image.".concat(tempCardSide).concat(".rotation")).getValue());
    	final String sharpness = settings.get("image.".concat(tempCardSide).concat(".sharpening")).getValue().toLowerCase(Locale.US);
    	final String mono = settings.get("image.".concat(tempCardSide).concat(".monochrome_optimization")).getValue().toLowerCase(Locale.US);
    	// Entries are appended, so calling side twice for the same side adds two entries to that
    	// list.
    	final SideVariables sideVars = new SideVariables(tempCardSide, orientation, rotation, sharpness, mono);
    	if (cardSide == CardSide.Front){
    		XmlBuilder.sideListFront.add(sideVars);
    	} else {
    		XmlBuilder.sideListBack.add(sideVars);
    	}
    }

    /**
     * Returns the type of the last entry in the side's list, because each loop pass overwrites
     * scType. For example, a front list of ["contact", "mifare"] gives Contactless. An empty list
     * or an unrecognised last type gives None, and any side other than Front reads the back list.
     */
    public static SmartCardType getSmart(final CardSide cardSide){
        SmartCardType scType = SmartCardType.None;
        if (cardSide == CardSide.Front){
            if (!XmlBuilder.scListFront.isEmpty()){
                for (final SmartCardVariables scVars : XmlBuilder.scListFront){
                    final String smartType = scVars.getType();
                    if (smartType.equalsIgnoreCase("contact")){
                        scType = SmartCardType.Contact;
                    } else if (smartType.equalsIgnoreCase("mifare")){
                        scType = SmartCardType.Contactless;
                    } else if (smartType.equalsIgnoreCase("uhf")){
                        scType = SmartCardType.Contactless;
                    } else if (smartType.equalsIgnoreCase("felica")){
                        scType = SmartCardType.Contactless;
                    } else if (smartType.equalsIgnoreCase("other")) {
                        scType = SmartCardType.Other;
                    } else {
                        scType = SmartCardType.None;
                    }
                }
            }
        } else {
            if (!XmlBuilder.scListBack.isEmpty()){
                for (final SmartCardVariables scVars : XmlBuilder.scListBack){
                    final String smartType = scVars.getType();
                    if (smartType.equalsIgnoreCase("contact")){
                        scType = SmartCardType.Contact;
                    } else if (smartType.equalsIgnoreCase("mifare")){
                        scType = SmartCardType.Contactless;
                    } else if (smartType.equalsIgnoreCase("uhf")){
                        scType = SmartCardType.Contactless;
                    } else if (smartType.equalsIgnoreCase("felica")){
                        scType = SmartCardType.Contactless;
                    } else if (smartType.equalsIgnoreCase("other")) {
                        scType = SmartCardType.Other;
                    } else {
                        scType = SmartCardType.None;
                    }
                }
            }
        }
        return scType;
    }

    /**
     * Sets XmlBuilder's per-side flag, which is separate from the scOnly value stored in each
     * SmartCardVariables by smartCard.
     */
    public static void setSCOnly(final CardSide cardSide, final boolean scOnly){
        if (cardSide == CardSide.Front){
            XmlBuilder.scOnlyFront = scOnly;
        } else {
            XmlBuilder.scOnlyBack = scOnly;
        }
    }

    /**
     * Reads encoding options from the settings map and replaces XmlBuilder.magVars. mag.side must
     * match a CardSide constant name exactly, and the three densities must parse as ints.
     */
    public static void magData(final Map<String, Setting> settings, final ZmotifJob.TrackData cardTracks, final boolean verifyAfterWrite){
        final CardSide encodeSide = CardSide.valueOf(settings.get("mag.side").getValue());
        final String encodeType = settings.get("mag.encoding_type").getValue().toLowerCase(Locale.US);
        final String dataFormatTrk1 = settings.get("mag.track1.data_format").getValue().toLowerCase(Locale.US);
        final String dataFormatTrk2 = settings.get("mag.track2.data_format").getValue().toLowerCase(Locale.US);
        final String dataFormatTrk3 = settings.get("mag.track3.data_format").getValue().toLowerCase(Locale.US);
        final String coercivity = settings.get("mag.coercivity").getValue().toLowerCase(Locale.US);
        final int densityTrk1 = Integer.parseInt(settings.get("mag.track1.density").getValue());
        final int densityTrk2 = Integer.parseInt(settings.get("mag.track2.density").getValue());
        final int densityTrk3 = Integer.parseInt(settings.get("mag.track3.density").getValue());
        // The mag.verify setting and the verifyAfterWrite argument are passed on as two separate
        // flags, so the argument does not override the setting.
        final boolean verify = (settings.get("mag.verify").getValue().equals("yes")) ? true : false;

        if (XmlBuilder.magVars != null){
            XmlBuilder.magVars = null;
        }

        XmlBuilder.magVars = new MagVariables(
                encodeSide,
                cardTracks.track1,
                densityTrk1,
                cardTracks.track2,
                densityTrk2,
                cardTracks.track3,
                densityTrk3,
                encodeType,
                dataFormatTrk1,
                dataFormatTrk2,
                dataFormatTrk3,
                coercivity,
                verify,
                verifyAfterWrite
        );
        // These copy the static custom values into the new object. Any magSentinel, magCharBits or
        // magCharParity call made after this point has no effect on this MagVariables until
        // magData runs again.
        setMagSentinelValues(XmlBuilder.magVars);
        setMagCharBits(XmlBuilder.magVars);
        setMagCharParity(XmlBuilder.magVars);

    }

    /**
     * Typed version of magData: enum names are lower-cased to match the strings the settings
     * overload reads. For example, an EncodingType name becomes its lower-case form.
     */
    public static void magData(final CardSide encodeSide, final String trk1Data, final int densityTrk1, final String trk2Data, final int densityTrk2, final String trk3Data, final int densityTrk3, final EncodingType encodeType, final DataFormat dataFormatTrk1, final DataFormat dataFormatTrk2, final DataFormat dataFormatTrk3, final CoercivityType coercivity, final boolean verify, final boolean verifyAfterWrite){
        String encodeTypeStr;
        encodeTypeStr = encodeType.name().toLowerCase(Locale.US);
        String dataFormatTrk1Str;
        dataFormatTrk1Str = dataFormatTrk1.name().toLowerCase(Locale.US);
        String dataFormatTrk2Str;
        dataFormatTrk2Str = dataFormatTrk2.name().toLowerCase(Locale.US);
        String dataFormatTrk3Str;
        dataFormatTrk3Str = dataFormatTrk3.name().toLowerCase(Locale.US);
        String coercivityStr = "";
        // Only Low maps to "low". High and any other constant both give "high".
        switch (coercivity){
            case High:
                coercivityStr = "high";
                break;
            case Low:
                coercivityStr = "low";
                break;
            default:
                coercivityStr = "high";
                break;
        }

        if (XmlBuilder.magVars != null){
            XmlBuilder.magVars = null;
        }

        XmlBuilder.magVars = new MagVariables(
                encodeSide,
                trk1Data,
                densityTrk1,
                trk2Data,
                densityTrk2,
                trk3Data,
                densityTrk3,
                encodeTypeStr,
                dataFormatTrk1Str,
                dataFormatTrk2Str,
                dataFormatTrk3Str,
                coercivityStr,
                verify,
                verifyAfterWrite
        );
        setMagSentinelValues(XmlBuilder.magVars);
        setMagCharBits(XmlBuilder.magVars);
        setMagCharParity(XmlBuilder.magVars);
    }
    /**
     * Parity and bit counts are always copied, so a new MagVariables always gets the current
     * static values, even the defaults. Sentinel values, by contrast, are copied only when
     * non-empty.
     */
    private static void setMagCharParity(final MagVariables magVars){
    	magVars.setTrk1CharParity(trk1CharParity);
    	magVars.setTrk2CharParity(trk2CharParity);
    	magVars.setTrk3CharParity(trk3CharParity);
    }
    private static void setMagCharBits(final MagVariables magVars) {
    	magVars.setTrk1CharBits(trk1CharBits);
    	magVars.setTrk2CharBits(trk2CharBits);
    	magVars.setTrk3CharBits(trk3CharBits);
    }
    /**
     * Each sentinel value is applied on its own, so a custom start with an empty end sets only the
     * start and leaves that track's end as the MagVariables already has it.
     */
    private static void setMagSentinelValues(final MagVariables magVars){
    	if (!trk1SentinelFormat.isEmpty()){
    		magVars.setTrk1SSFormat(trk1SentinelFormat);
    	}
    	if (!trk1Start.isEmpty()){
    		magVars.setTrk1Start(trk1Start);
    	}
    	if (!trk1End.isEmpty()){
    		magVars.setTrk1End(trk1End);
    	}

    	if (!trk2SentinelFormat.isEmpty()){
    		magVars.setTrk2SSFormat(trk2SentinelFormat);
    	}
    	if (!trk2Start.isEmpty()){
    		magVars.setTrk2Start(trk2Start);
    	}
    	if (!trk2End.isEmpty()){
    		magVars.setTrk2End(trk2End);
    	}

    	if (!trk3SentinelFormat.isEmpty()){
    		magVars.setTrk3SSFormat(trk3SentinelFormat);
    	}
    	if (!trk3Start.isEmpty()){
    		magVars.setTrk3Start(trk3Start);
    	}
    	if (!trk3End.isEmpty()){
    		magVars.setTrk3End(trk3End);
    	}
    }

    public static void print(final CardSide printSide, final PrintType printType, final short panelNumber, final boolean scPrintEnable, final boolean onceOnly,final int printTop, final int printLeft){
    	// Print type uses getValue() while side uses name(), so the print type string depends on
    	// the enum's value and not on its constant name.
    	final String printTypeStr = printType.getValue().toLowerCase(Locale.US);
    	final String printSideStr = printSide.name().toLowerCase(Locale.US);
    	// Appended per side, so several print passes on one side are kept in call order.
    	final PrintVariables prnVars = new PrintVariables(printSideStr,printTypeStr,panelNumber,scPrintEnable,onceOnly,printTop,printLeft);
    	if (printSide == CardSide.Front){
    		XmlBuilder.prnListFront.add(prnVars);
    	} else {
    		XmlBuilder.prnListBack.add(prnVars);
    	}
    }

    public static void fill(final CardSide fillSide, final int fillColor){
    	final String fillSideStr = fillSide.name().toLowerCase(Locale.US);
    	// Appended per side like print entries. fillColor is passed through unchanged.
    	final FillVariables fillVars = new FillVariables(fillSideStr, fillColor);
    	if (fillSide == CardSide.Front){
    		XmlBuilder.fillListFront.add(fillVars);
    	} else {
    		XmlBuilder.fillListBack.add(fillVars);
    	}
    }

    public static void graphic(final CardSide printSide, final PrintType printType, final GraphicType graphicType, final int xPosition, final int yPosition, final int pixelWidth, final int pixelHeight){
    	final String printTypeStr = printType.getValue().toLowerCase(Locale.US);
    	final String printSideStr = printSide.name().toLowerCase(Locale.US);
    	final String graphicTypeStr = graphicType.name().toLowerCase(Locale.US);
    	// The two trailing arguments are always empty strings from this method.
    	final GraphicVariables grVars = new GraphicVariables(printSideStr, printTypeStr, graphicTypeStr, xPosition, yPosition, pixelWidth, pixelHeight,"","");
    	if (printSide == CardSide.Front){
    		XmlBuilder.grListFront.add(grVars);
    	} else {
    		XmlBuilder.grListBack.add(grVars);
    	}
    }

    /**
     * Unlike the other methods, only Front and Back are matched here: any other value, including
     * null, returns 0 and not the back count.
     */
    public static int getSmartCount(final CardSide very){
    	int scCount = 0;
    	if (very == CardSide.Front){
    		if (!XmlBuilder.scListFront.isEmpty()){
    			scCount = XmlBuilder.scListFront.size();
    		}
    	} else if (very == CardSide.Back){
    		if (!XmlBuilder.scListBack.isEmpty()){
    			scCount = XmlBuilder.scListBack.size();
    		}
    	}
    	return scCount;
    }

    /**
     * Sentinel formats are lower-cased but start and end characters are kept exactly as given. The
     * values stay in the static fields and apply to every later magData call until overwritten or
     * cleared by resetCustomMagVars.
     */
    public static void magSentinel(final Map<String, Setting> settings){
    	trk1SentinelFormat = settings.get("mag.track1.sentinel.format").getValue().toLowerCase(Locale.US);
    	trk1Start = settings.get("mag.track1.sentinel.start").getValue();
    	trk1End = settings.get("mag.track1.sentinel.end").getValue();
    	trk2SentinelFormat = settings.get("mag.track2.sentinel.format").getValue().toLowerCase(Locale.US);
    	trk2Start = settings.get("mag.track2.sentinel.start").getValue();
    	trk2End = settings.get("mag.track2.sentinel.end").getValue();
    	trk3SentinelFormat = settings.get("mag.track3.sentinel.format").getValue().toLowerCase(Locale.US);
    	trk3Start = settings.get("mag.track3.sentinel.start").getValue();
    	trk3End = settings.get("mag.track3.sentinel.end").getValue();
    }
    public static void magCharBits(final Map<String, Setting> settings){
    	// Tracks are parsed in order, so a bad track 2 value throws after track 1 is already
    	// updated, leaving the fields half changed.
    	trk1CharBits = Integer.parseInt(settings.get("mag.track1.bits").getValue());
    	trk2CharBits = Integer.parseInt(settings.get("mag.track2.bits").getValue());
    	trk3CharBits = Integer.parseInt(settings.get("mag.track3.bits").getValue());
    }
    public static void magCharParity(final Map<String, Setting> settings){
    	// Parity strings are lower-cased, matching the "odd" defaults. As with magCharBits, a
    	// missing key throws partway through and leaves the earlier tracks updated.
    	trk1CharParity = settings.get("mag.track1.parity").getValue().toLowerCase(Locale.US);
    	trk2CharParity = settings.get("mag.track2.parity").getValue().toLowerCase(Locale.US);
    	trk3CharParity = settings.get("mag.track3.parity").getValue().toLowerCase(Locale.US);
    }
    /**
     * Restores every custom sentinel, parity and bit field to the defaults set in the field
     * declarations. Already built MagVariables are unaffected, since values are copied only when
     * magData runs.
     */
    public static void resetCustomMagVars(){
    	trk1SentinelFormat = "";
    	trk1Start = "";
    	trk1End = "";
    	trk2SentinelFormat = "";
    	trk2Start = "";
    	trk2End = "";
    	trk3SentinelFormat = "";
    	trk3Start = "";
    	trk3End = "";
    	trk1CharParity = "odd";
    	trk2CharParity = "odd";
    	trk3CharParity = "odd";
    	trk1CharBits = 7;
    	trk2CharBits = 5;
    	trk3CharBits = 5;
    }
}
