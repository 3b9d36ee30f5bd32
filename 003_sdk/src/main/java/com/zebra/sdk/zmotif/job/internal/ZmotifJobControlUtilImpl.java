/*
 * Reads and writes the printer's job settings, turning stored setting strings into ints, enums,
 * booleans, bit masks and per-track maps, and turning caller values back into strings. Most
 * methods are single calls to the printer's getJobSettingValue or setJobSetting. The card-type,
 * mag-configuration and job-configuration methods follow a fixed order: take the two named
 * mutexes, open the connection, query the command helpers, write the settings, then close the
 * connection and release the locks in finally. The card list lives in jobVariables, which is
 * shared with the printer and filled only while empty; the two lock fields carry state between
 * lockMutexes and releaseMutexLocks.
 */
package com.zebra.sdk.zmotif.job.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.comm.internal.CardError;
import com.zebra.sdk.common.card.comm.internal.ZMTError;
import com.zebra.sdk.common.card.containers.JobConfigInfo;
import com.zebra.sdk.common.card.containers.MagConfigInfo;
import com.zebra.sdk.common.card.containers.MagSentinel;
import com.zebra.sdk.common.card.enumerations.CardDestination;
import com.zebra.sdk.common.card.enumerations.CardSide;
import com.zebra.sdk.common.card.enumerations.CardSource;
import com.zebra.sdk.common.card.enumerations.CoercivityType;
import com.zebra.sdk.common.card.enumerations.DataCharParity;
import com.zebra.sdk.common.card.enumerations.DataFormat;
import com.zebra.sdk.common.card.enumerations.DataSource;
import com.zebra.sdk.common.card.enumerations.ImageRotation;
import com.zebra.sdk.common.card.enumerations.KOptimizationType;
import com.zebra.sdk.common.card.enumerations.MagEncodingType;
import com.zebra.sdk.common.card.enumerations.OrientationType;
import com.zebra.sdk.common.card.enumerations.PrintOptimizationMode;
import com.zebra.sdk.common.card.enumerations.SharpeningLevel;
import com.zebra.sdk.common.card.enumerations.SmartCardType;
import com.zebra.sdk.common.card.enumerations.TrackNumber;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.job.JobControlProvider;
import com.zebra.sdk.common.card.mutex.internal.MutexLock;
import com.zebra.sdk.common.card.printer.ZebraCardPrinter;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.zmotif.comm.internal.CommandHelperUtil;
import com.zebra.sdk.zmotif.comm.internal.ZMCBase;
import com.zebra.sdk.zmotif.job.JobControlHelperUtilZmotif;
import com.zebra.sdk.zmotif.printer.internal.ZmotifZebraPrinter;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Provides ZMotif specific implementations of getters/setters that retrieve, interpret
 * and interact with ZMotif specific Job Control settings. 
 * 
 */
public class ZmotifJobControlUtilImpl implements JobControlHelperUtilZmotif {

	/**
	 * Kept so the getters and setters go through the printer's job-setting API; the constructor
	 * casts it, so any other ZebraCardPrinter implementation fails there with a
	 * ClassCastException.
	 */
	private ZebraCardPrinter printer = null;
	/**
	 * Command helpers taken from the printer; they supply device info and card types and validate
	 * card-type values, reporting errors through a CardError.
	 */
	private CommandHelperUtil helpers = null;
	private Connection connection = null;
	/**
	 * Cast to ZmotifJobControl wherever setSettingById or setSettingValues is needed, so the
	 * printer must hand back that type.
	 */
	private JobControlProvider jobSettings = null;
	/**
	 * Shared with the printer: cardValues and availableCards form the cached card list read by
	 * both card-type methods.
	 */
	private ZmotifJobVariables jobVariables = null;

	/**
	 * Passed as the last argument to every checkForError call in this class.
	 */
	private final static boolean IGNORE_ALARMS =  true;

	/**
	 * Every collaborator is fetched once from the same printer, so all instances built on one
	 * printer share its helpers, job settings and card cache.
	 */
	public ZmotifJobControlUtilImpl(ZebraCardPrinter printer) {
		this.printer = printer;
		this.connection = printer.getConnection();		
		this.helpers = ((ZmotifZebraPrinter) this.printer).getHelpers();
		this.jobSettings = ((ZmotifZebraPrinter)this.printer).getJobControlSettings();
		this.jobVariables = ((ZmotifZebraPrinter)this.printer).getJobVariables();
	}


	/**
	 * Set by lockMutexes and cleared by releaseMutexLocks; null means this instance holds no lock
	 * of that kind.
	 */
	private MutexLock symbolicLock = null;
	private MutexLock atomicLock = null;

	/**
	 * The lock name is built from connection.toString(), so every process on the same connection
	 * string uses the same name.
	 */
	private void SYMBOLIC_LOCK() throws ConnectionException {
		// Obtain the mutex to ensure users on multiple Java processes
		// coordinate their use on the same card printer.
		symbolicLock = new MutexLock("Global_ZXP-Mutex-" + connection.toString());
	}

	/**
	 * Named from getSimpleConnectionName() rather than toString(), so its scope follows the simple
	 * name.
	 */
	private void ATOMIC_OPERATION() throws ConnectionException {
		// Obtain the mutex to ensure the serial port open/send/receive/close
		// occur atomically
		atomicLock = new MutexLock("Global_ZXP-AtomicOperation-" + connection.getSimpleConnectionName());		
	}

	/**
	 * The symbolic lock is always created before the atomic one, and every caller pairs this with
	 * releaseMutexLocks in a finally block.
	 */
	protected void lockMutexes() throws ConnectionException {

		SYMBOLIC_LOCK();
		ATOMIC_OPERATION(); 
	}

	/**
	 * Nulling each field after unlock makes a second call a no-op; it also lets finally blocks run
	 * safely when lockMutexes threw before one or both locks were created.
	 */
	private void releaseMutexLocks() throws ConnectionException {
		if (symbolicLock != null) {
			symbolicLock.unlock();
			symbolicLock = null;
		}
		if (atomicLock != null) {
			atomicLock.unlock();
			atomicLock = null;
		}
	}

	@Override
	public int getCardThickness() throws SettingsException {
		int thickness;
		// Parsed as a plain int; a null or non-numeric value both end up as a SettingsException.
		String cardThickness = printer.getJobSettingValue("card.thickness");
		try {
			thickness = Integer.parseInt(cardThickness);
		} catch(NumberFormatException ex) {
			throw new SettingsException (ex.getLocalizedMessage(), ex);
		}

		return thickness;
	}

	@Override
	public String getCardType() throws ConnectionException, SettingsException, ZebraCardException {

		CardError status = new CardError("getCardType");
		String cardName = "Unknown";
		try {
			// The stored value is a card-type number, not a position in the list; text such as
			// "abc" becomes a SettingsException through the catch below.
			String cardIndexValue = printer.getJobSettingValue("card.type");
			int cardIndex = Integer.parseInt(cardIndexValue);
			ZMCBase.Response response = null;
			// Locks and the open connection are needed only because the card list may have to be
			// fetched from the device.
			lockMutexes();
			connection.open();
			// The card list is requested only while the shared cache is empty, so later calls
			// reuse it without a device round trip.
			if (jobVariables.cardValues.isEmpty()) {
				response = new ZMCBase.Response();
				this.helpers.getCardTypes(response, status);
				// Throws if the helper reported an error, so the lookup below never runs against a
				// failed fetch.
				CommandHelperUtil.checkForError(status, response, IGNORE_ALARMS);
			}
			// verify the number is in range
			if (cardIndex + 1 <= jobVariables.cardValues.size()) {
				for (int z = 0; z < jobVariables.cardValues.size(); z++) {
					// Matches on each entry's type field instead of the list position; if
					// availableCards[1].type were 3, index 3 would return cardValues.get(1).
					if (jobVariables.availableCards[z].type == cardIndex) {
						cardName = jobVariables.cardValues.get(z);
						break;
					}
				}
			}
		} catch(NumberFormatException ex) {
			throw new SettingsException (ex.getLocalizedMessage(), ex);
		} finally {
			// Runs on every path, including a parse failure before the connection was opened.
			connection.close();
			releaseMutexLocks();
		}
		return cardName;
	}

	@Override
	public int getColorPreheatLevel() throws SettingsException {
		int level = 0;
		String value = printer.getJobSettingValue("image.color_preheat");
		// A missing or empty setting yields 0 rather than an error; only non-numeric text throws.
		if (value != null && !value.isEmpty()) {
			try {
				level = Integer.parseInt(value);
			} catch(NumberFormatException ex) {
				throw new SettingsException (ex.getLocalizedMessage(), ex);
			}
		}
		return level;
	}

	@Override
	public SharpeningLevel getImageSharpening(CardSide side) throws SettingsException {
		// The default is always overwritten: Front reads the front key, and any other side, null
		// included, reads the back key.
		SharpeningLevel level = SharpeningLevel.Normal;
		if (side == CardSide.Front) {
			// Enum valueOf needs the stored text to match a constant name exactly; anything else
			// throws IllegalArgumentException, which is not wrapped in SettingsException.
			level = SharpeningLevel.valueOf(printer.getJobSettingValue("image.front.sharpening"));
		} else {
			level = SharpeningLevel.valueOf(printer.getJobSettingValue("image.back.sharpening"));
		}
		return level;
	}

	@Override
	public KOptimizationType getKPanelOptimization(CardSide side) throws SettingsException {
		// The Mixed default is always replaced by the parsed setting, using the same front/back
		// split as the sharpening getter.
		KOptimizationType optimize= KOptimizationType.Mixed;
		if (side == CardSide.Front) {
			optimize = KOptimizationType.valueOf(printer.getJobSettingValue("image.front.monochrome_optimization"));
		} else {
			optimize = KOptimizationType.valueOf(printer.getJobSettingValue("image.back.monochrome_optimization"));
		}
		return optimize;
	}

	@Override
	public int getKPreheatLevel(CardSide side) throws SettingsException {
		String value;
		int level = 0;
		if (side == CardSide.Front) {
			value = printer.getJobSettingValue("image.front.monochrome_preheat");
		} else {
			value = printer.getJobSettingValue("image.back.monochrome_preheat");
		}
		// Like the color preheat, an absent or empty value gives level 0.
		if (value != null && !value.isEmpty()) {
			try {
				level = Integer.parseInt(value);
			} catch(NumberFormatException ex) {
				throw new SettingsException (ex.getLocalizedMessage(), ex);
			}
		}
		return level;
	}

	@Override
	public Map<TrackNumber, DataFormat> getMagDataFormat() throws SettingsException {
		// Fetches the whole settings map once and reads all three track keys from it, instead of
		// making three separate lookups.
		Map<String, Setting> settings = printer.getAllJobSettings();
		Map<TrackNumber, DataFormat> formatMap = new HashMap<TrackNumber, DataFormat>();

		formatMap.put(TrackNumber.Track1, DataFormat.valueOf(settings.get("mag.track1.data_format").getValue()));
		formatMap.put(TrackNumber.Track2, DataFormat.valueOf(settings.get("mag.track2.data_format").getValue()));
		formatMap.put(TrackNumber.Track3, DataFormat.valueOf(settings.get("mag.track3.data_format").getValue()));

		return formatMap;
	}

	@Override
	public CardSide getMagEncodeSide() throws SettingsException {
		return CardSide.valueOf(printer.getJobSettingValue("mag.side"));
	}

	@Override
	public boolean isEnableOCPReprint() throws SettingsException {
		// Compares case-insensitively, so "YES" counts as enabled; isDeleteAfter and
		// isMagVerification compare exactly.
		return printer.getJobSettingValue("ocp_reprint").equalsIgnoreCase("yes");
	}

	@Override
	public boolean isKPanelOverwrite(CardSide side) throws SettingsException {
		boolean isKPanelOverwrite = true;
		String kPanelValue = "";
		if (side == CardSide.Front) {
			kPanelValue = printer.getJobSettingValue("image.front.monochrome_overwrite");			
		} else {
			kPanelValue = printer.getJobSettingValue("image.back.monochrome_overwrite");
		}
		// Any value other than yes, in any case, reads as false, even though the variable starts
		// as true.
		isKPanelOverwrite = kPanelValue.equalsIgnoreCase("yes");

		return isKPanelOverwrite;
	}

	@Override
	public void setCardThickness(int thickness) throws SettingsException {

		// No range check here; whatever int is given is stored as its decimal text.
		this.printer.setJobSetting("card.thickness", Integer.toString(thickness));
	}

	@Override
	public void setCardType(String cardType) throws ConnectionException, SettingsException, ZebraCardException {
		CardError status = new CardError("setCardType");
		try {
			lockMutexes();
			connection.open();
			// Device info is read on the already open connection to learn the model before any
			// card-type validation.
			Map<String, String> devInfo = this.helpers.getDeviceInfo(status);
			String model = devInfo.get("printer_model");
			// The card type is left unchanged on ZXP Series 7 printers
			if (!model.equalsIgnoreCase("ZXP Series 7")) {
				// Check to make sure it's a valid card type.

				ZMCBase.Response response = new ZMCBase.Response();
				// Fills the shared card cache first, so the helper's setCardType calls below have
				// a list to check against.
				if (jobVariables.cardValues.isEmpty()) {
					this.helpers.getCardTypes(response, status);
					CommandHelperUtil.checkForError(status, response, IGNORE_ALARMS);
				}
				int cardIndex;
				// Only the first character decides the path: "3" is taken as a number, "PVC" as a
				// name, and "3x" goes the numeric way and fails to parse, giving a
				// SettingsException.
				if (Character.isDigit(cardType.charAt(0))) {
					int cardValue = Integer.parseInt(cardType);
					cardIndex = this.helpers.setCardType(cardValue, status);				
				} else {			
					// User provided a card name. Find the index of the card name so we can set. 
					cardIndex = this.helpers.setCardType(cardType, status);
				}
				// Errors are reported through status rather than thrown, so it has to be checked
				// before the validated index is stored.
				if (status.getID() != 0) {
					throw new ZebraCardException(status.getID(), status.getDesc());
				} else {
					((ZmotifJobControl)jobSettings).setSettingById(
							"card.type", Integer.toString(cardIndex));
				}

			}
		} catch(NumberFormatException ex) {
			throw new SettingsException (ex.getLocalizedMessage(), ex);
		} finally {
			connection.close();
			releaseMutexLocks();
				}
	}

	@Override
	public void setColorPreheatLevel(int level) throws SettingsException {

		// Written as given, with no range check; the getter turns an empty stored value back into
		// 0.
		this.printer.setJobSetting("image.color_preheat", Integer.toString(level));
	}

	@Override
	public void setEnableOCPReprint(boolean enabled) throws SettingsException {

		this.printer.setJobSetting("ocp_reprint", ((enabled) ? "yes" : "no"));
	}

	@Override
	public void setImageSharpening(CardSide side, SharpeningLevel level) throws SettingsException {

		// Any side other than Front writes the back key; the same split is used by the other
		// per-side setters here.
		if (side == CardSide.Front) {
			this.printer.setJobSetting("image.front.sharpening", level.toString());
		} else {
			this.printer.setJobSetting("image.back.sharpening", level.toString());
		}
	}

	@Override
	public void setKPanelOptimization(CardSide side, KOptimizationType type) throws SettingsException {

		if (side == CardSide.Front) {
			this.printer.setJobSetting("image.front.monochrome_optimization", type.toString());
		} else {
			this.printer.setJobSetting("image.back.monochrome_optimization", type.toString());
		}
	}

	@Override
	public void setKPanelOverwrite(CardSide side, boolean enabled) throws SettingsException {

		if (side == CardSide.Front) {
			this.printer.setJobSetting("image.front.monochrome_overwrite", enabled ? "yes" : "no");
		} else {
			this.printer.setJobSetting("image.back.monochrome_overwrite", enabled ? "yes" : "no");
		}
	}

	@Override
	public void setKPreheatLevel(CardSide side, int level) throws SettingsException {

		if (side == CardSide.Front) {
			this.printer.setJobSetting("image.front.monochrome_preheat", Integer.toString(level));
		} else {
			this.printer.setJobSetting("image.back.monochrome_preheat", Integer.toString(level));
		}
	}

	@Override
	public void setMagConfiguration(MagConfigInfo magConfig) throws ConnectionException, SettingsException, ZebraCardException, ZebraIllegalArgumentException {

		CardError status = new CardError("setMagConfiguration");
		try {	
			lockMutexes();
			connection.open();
			
			// The null check comes after locking and opening, so even a null argument takes and
			// releases the locks through finally.
			if (magConfig == null) {
				throw new ZebraIllegalArgumentException("MagConfigInfo cannot be null.");
			}

			Map<String, String> devInfo = this.helpers.getDeviceInfo(status);
			Map<String, String> tempHash = new LinkedHashMap<String, String>();
			String model = devInfo.get("printer_model");
			// On the two models named here, the side is always forced to Back and magConfig.side
			// is ignored.
			if (model.equalsIgnoreCase("ZXP Series 8") || model.equalsIgnoreCase("ZXP Series 9")) {
				tempHash.put("mag.side", CardSide.Back.toString());
			} else {
				if (magConfig.side != null) {
					tempHash.put("mag.side", magConfig.side.toString());								
				}
			}
			// Only fields that are set are written, so null fields leave those printer settings
			// unchanged.
			if (magConfig.coercivity != null) {
				tempHash.put("mag.coercivity", magConfig.coercivity.toString());				
			}
			if (magConfig.encodingType != null) {
				tempHash.put("mag.encoding_type", magConfig.encodingType.toString());
			}
			if (magConfig.track1Format != null) {
				tempHash.put("mag.track1.data_format", magConfig.track1Format.toString());
			}
			if (magConfig.track2Format != null) {
				tempHash.put("mag.track2.data_format", magConfig.track2Format.toString());
			}
			if (magConfig.track3Format != null) {
				tempHash.put("mag.track3.data_format", magConfig.track3Format.toString());
			}
			// Unlike the other fields, verify is always written: false gives "no" and overwrites
			// whatever was stored.
			tempHash.put("mag.verify", (magConfig.verify == true) ? "yes" : "no");
			
			((ZmotifJobControl)jobSettings).setSettingValues(tempHash);

		} finally {
			connection.close();
			releaseMutexLocks();
		}

	}

	@Override
	public void setMagDataFormat(Map<TrackNumber, DataFormat> dataFormat) throws SettingsException, ZebraIllegalArgumentException {

		// A null or empty map is rejected before anything is written.
		if (dataFormat == null || dataFormat.size() == 0) {
			throw new ZebraIllegalArgumentException("Invalid [dataFormat] value, must contain at least one entry.");
		}

		Map<String, String> tempHash = new LinkedHashMap<String, String>();
		for (Map.Entry<TrackNumber, DataFormat > entry : dataFormat.entrySet()) {

			// Each track maps to its own key; because the map is built first, all tracks are sent
			// in one setJobSettings call.
			switch (entry.getKey()) {
			case Track1:
				tempHash.put("mag.track1.data_format", entry.getValue().toString());
				break;
			case Track2:
				tempHash.put("mag.track2.data_format", entry.getValue().toString());
				break;
			case Track3:
				tempHash.put("mag.track3.data_format", entry.getValue().toString());
				break;
			}
		}		

		// Goes through the printer's API directly, with no mutexes or connection handling.
		this.printer.setJobSettings(tempHash);
	}

	@Override
	public void setMagEncodeSide(CardSide side) throws SettingsException {

		this.printer.setJobSetting("mag.side", side.toString());
	}

	@Override
	public CardDestination getCardDestination() throws SettingsException {
		return CardDestination.valueOf(printer.getJobSettingValue("card.destination"));
	}

	@Override
	public CardSource getCardSource() throws SettingsException {
		// Parsed with fromString rather than valueOf, so the stored text is read by CardSource's
		// own mapping.
		return CardSource.fromString((printer.getJobSettingValue("card.source")));
	}

	@Override
	public EnumSet<DataSource> getDataSource() throws SettingsException {
		EnumSet<DataSource> sources = EnumSet.noneOf(DataSource.class);
		try {
			// The setting is a bit mask: if one constant's value were 1 and another's 4, a stored
			// 5 would give a set holding both.
			int source = Integer.parseInt(printer.getJobSettingValue("data_source"));
			for (DataSource value : DataSource.values()) {
				if ((source & value.getValue()) != 0) {
					sources.add(value);
				}
			}
			// If the dataSource is set to no source then return as 'None'
			if (sources.isEmpty()) {
				sources = EnumSet.of(DataSource.None);
			}
		} catch(NumberFormatException ex) {
			throw new SettingsException (ex.getLocalizedMessage(), ex);
		}
		return sources;
	}

	@Override
	public OrientationType getImageOrientation(CardSide side) throws SettingsException {
		OrientationType orientation;
		if (side == CardSide.Front) {
			orientation = OrientationType.valueOf(printer.getJobSettingValue("image.front.orientation"));
		} else {
			orientation = OrientationType.valueOf(printer.getJobSettingValue("image.back.orientation"));
		}
		return orientation;
	}

	@Override
	public ImageRotation getImageRotation(CardSide side) throws SettingsException {

		try {
			if (side == CardSide.Front) {
				// The stored value is a number converted by ImageRotation.fromInteger; non-numeric
				// text becomes a SettingsException.
				return ImageRotation.fromInteger(Integer.parseInt(printer.getJobSettingValue("image.front.rotation"))); 
			} else {
				return ImageRotation.fromInteger(Integer.parseInt(printer.getJobSettingValue("image.back.rotation")));
			}
		} catch(NumberFormatException ex) {
			throw new SettingsException (ex.getLocalizedMessage(), ex);
		}
	}

	@Override
	public MagEncodingType getMagEncodingType() throws SettingsException {

		return MagEncodingType.valueOf(printer.getJobSettingValue("mag.encoding_type"));
	}

	@Override
	public CoercivityType getMagCoercivity() throws SettingsException {

		return CoercivityType.valueOf(printer.getJobSettingValue("mag.coercivity"));
	}

	@Override
	public boolean isDeleteAfter() throws SettingsException {

		// Exact, case-sensitive match, so "YES" reads as false here.
		return printer.getJobSettingValue("delete_after").equals("yes");
	}

	@Override
	public boolean isMagVerification() throws SettingsException {

		return printer.getJobSettingValue("mag.verify").equals("yes");
	}

	@Override
	public void setCardDestination(CardDestination destination) throws SettingsException{
		this.printer.setJobSetting("card.destination", destination.toString());
	}

	@Override
	public void setCardSource(CardSource source) throws SettingsException{
		this.printer.setJobSetting("card.source", source.toString());
	}

	@Override
	public void setDataSource(EnumSet<DataSource> sources) throws SettingsException{
		int newDataSources = 0;
		// Reverses getDataSource by OR-ing each constant's value; an empty set stores "0".
		for (DataSource source : sources) {
			newDataSources |= source.getValue();
		}
		this.printer.setJobSetting("data_source", Integer.toString(newDataSources));
	}

	@Override
	public void setDeleteAfter(boolean deleteAfter) throws SettingsException {
		this.printer.setJobSetting("delete_after", (deleteAfter) ? "yes" : "no");
	}

	@Override
	public void setImageOrientation(CardSide side, OrientationType orientation) throws SettingsException {
		// Builds the key from the lower-cased side name, so Front gives image.front.orientation,
		// the key the getter reads.
		this.printer.setJobSetting("image." + side.toString().toLowerCase() + ".orientation", orientation.toString());
	}

	@Override
	public void setImageRotation(CardSide side, ImageRotation rotation) throws SettingsException {
		// Stores the rotation's numeric value, the same integer form that getImageRotation parses
		// back.
		this.printer.setJobSetting("image." + side.toString().toLowerCase() + ".rotation", Integer.toString(rotation.getValue()));
	}

	@Override
	public void setJobConfiguration(JobConfigInfo jobConfig) throws ConnectionException, SettingsException, ZebraCardException, ZebraIllegalArgumentException {
		CardError status = new CardError("setJobConfiguration");
		try {
			lockMutexes();
			connection.open();

			// Insertion order is kept, so card.type comes first in the map handed to
			// setSettingValues.
			Map<String, String> tempHash = new LinkedHashMap<String, String>();

			// First set the card type.  Do this to utilize validation code.
			tempHash.put("card.type",  Integer.toString(setCardType(jobConfig.cardType, status)));
			tempHash.put("card.source", jobConfig.cardSource.toString());
			tempHash.put("card.destination", jobConfig.cardDestination.toString());

			int datasources = 0;
			// Combines the chosen sources into one bit mask, the same way setDataSource does.
			for (DataSource dataSource: jobConfig.dataSource) {
				datasources |= dataSource.getValue(); 
			}		
			tempHash.put("data_source", Integer.toString(datasources));
			tempHash.put("delete_after", (jobConfig.deleteJob) ? "yes" : "no");
			tempHash.put("card.thickness", Integer.toString(jobConfig.cardThickness));

			((ZmotifJobControl)jobSettings).setSettingValues(tempHash);
		} finally {
			connection.close();
			releaseMutexLocks();
		}
	}

	@Override
	public void setMagCoercivity(CoercivityType type) throws SettingsException {
		
		this.printer.setJobSetting("mag.coercivity", type.toString());
	}

	@Override
	public void setMagEncodingType(MagEncodingType type) throws SettingsException {
		
		this.printer.setJobSetting("mag.encoding_type", type.toString());
	}

	@Override
	public void setMagVerification(boolean enabled) throws SettingsException {
		
		this.printer.setJobSetting("mag.verify", ((enabled) ? "yes" : "no"));
	}

	@Override
	public void setSmartCardConfiguration(List<SmartCardType> scConfig) throws SettingsException, ZebraIllegalArgumentException {
		if (scConfig == null || scConfig.size() == 0) {
			throw new ZebraIllegalArgumentException("Invalid [scConfig] value, must contain at least one entry.");
		}
		
		// Declared outside the loop, so the contactless value carries over from one entry to the
		// next.
		String type = "";
		for (SmartCardType config : scConfig) {
			// Resets and recomputes type only for Contactless and Other; a None entry keeps the
			// previous value, so [None] writes "" and [Contactless, None] writes the contactless
			// value twice.
			if (config != SmartCardType.None && config != SmartCardType.Contact) {
				type = "";
				switch(config) {
				case Contactless:
					type = "MIFARE";
					break;
				case Other:
					type = "Other";
					break;
				}
			}
			// Contact only ever writes "yes"; nothing here sets the contact setting back to "no".
			if (config == SmartCardType.Contact) {
				this.printer.setJobSetting("smart_card.contact", "yes");
			} else {
				// Every entry that is not Contact, None included, overwrites
				// smart_card.contactless, so the last such entry in the list wins.
				this.printer.setJobSetting("smart_card.contactless", type);
			}
		}
	}
	
	/**
	 * Neither locks nor opens the connection; it depends on setJobConfiguration already holding
	 * both, and it returns the index instead of storing it.
	 */
	private int setCardType(String cardType, CardError status) throws ConnectionException, 
	SettingsException, ZebraCardException, ZebraIllegalArgumentException {

		// Returned unchanged for the model excluded below, where no lookup runs.
		int cardIndex = 2; // Default is standard card
		try {
			Map<String, String> devInfo = this.helpers.getDeviceInfo(status);
			String model = devInfo.get("printer_model");
			// On ZXP Series 7 printers the default card index is returned
			if (!model.equalsIgnoreCase("ZXP Series 7")) {
				ZMCBase.Response response = new ZMCBase.Response();
				if (jobVariables.cardValues.isEmpty()) {
					this.helpers.getCardTypes(response, status);	
					CommandHelperUtil.checkForError(status, response, IGNORE_ALARMS);
				}
				// Same first-character test as the public setCardType: a leading digit means a
				// card number, anything else a card name.
				if (Character.isDigit(cardType.charAt(0))) {
					int cardValue = Integer.parseInt(cardType);
					cardIndex = this.helpers.setCardType(cardValue, status);					
				} else {
					// User provided a card name. Find the index of the card name so we can set. 
					cardIndex = this.helpers.setCardType(cardType, status);
				}
				if (status.getID() != 0) {
					// The message comes from ZMTError.errorMap keyed by the status ID, not from
					// status.getDesc() as in the public method.
					throw new ZebraCardException(status.getID(), ZMTError.errorMap.get(status.getID()));
				}
			}
		} catch(NumberFormatException ex) {
			throw new SettingsException (ex.getLocalizedMessage(), ex);
		}
		return cardIndex;
	}

	@Override
	public Map<TrackNumber, Integer> getMagTrackDensity() throws SettingsException {
		Map<TrackNumber, Integer> result = new HashMap<TrackNumber, Integer>();
		try {
			// Each track's density must be numeric; the first bad value throws and no partial map
			// is returned.
			result.put(TrackNumber.Track1, Integer.parseInt(printer.getJobSettingValue("mag.track1.density")));
			result.put(TrackNumber.Track2, Integer.parseInt(printer.getJobSettingValue("mag.track2.density")));
			result.put(TrackNumber.Track3, Integer.parseInt(printer.getJobSettingValue("mag.track3.density")));
		} catch (NumberFormatException ex) {
			throw new SettingsException (ex.getLocalizedMessage(), ex);
		}
		
		return result;
	}

	@Override
	public void setMagTrackDensity(Map<TrackNumber, Integer> density) throws SettingsException, ZebraIllegalArgumentException {
		if (density == null || density.size() == 0) {
			throw new ZebraIllegalArgumentException("Invalid [density] value, must contain at least one entry.");
		}

		// Entries with null densities are skipped by buildMagDensity, so the map may end up with
		// fewer keys than the input.
		Map<String, String> tempHash = new HashMap<String, String> ();
		for (Map.Entry<TrackNumber, Integer> entry : density.entrySet()) {
			buildMagDensity(entry.getKey(), entry.getValue(), tempHash);
		}
		// If every density was null nothing is sent, which avoids an empty setJobSettings call.
		if (tempHash.size() > 0) {
			this.printer.setJobSettings(tempHash);
		}	
	}
	
	private void buildMagDensity(TrackNumber track, Integer density, Map<String, String> settings) {
		String trackType = "";
		// Only Track1 to Track3 are mapped to key segments; a null track throws
		// NullPointerException at the switch.
		switch (track) {
		case Track1:
			trackType = "track1";
			break;
		case Track2:
			trackType = "track2";
			break;
		case Track3:
			trackType = "track3";
			break;
		}
		// A null value writes nothing, leaving that track's density as it was.
		if (density != null) {
			settings.put("mag." + trackType + ".density", density.toString());
		}
	}
	
	@Override
	public Map<TrackNumber, MagSentinel> getMagSentinelFormat() throws SettingsException {
		
		Map<String, Setting> settings = printer.getAllJobSettings();
		MagSentinel sentinel;
		Map<TrackNumber, MagSentinel> result = new HashMap<TrackNumber, MagSentinel>();
		
		// Each track gets a new MagSentinel so the three map entries never share one object.
		sentinel = new MagSentinel();
		// Format goes through DataFormat.valueOf, while start and end are copied as raw strings.
		sentinel.format = DataFormat.valueOf(settings.get("mag.track1.sentinel.format").getValue());
		sentinel.start = settings.get("mag.track1.sentinel.start").getValue();
		sentinel.end = settings.get("mag.track1.sentinel.end").getValue();
		result.put(TrackNumber.Track1, sentinel);
		
		sentinel = new MagSentinel();
		sentinel.format = DataFormat.valueOf(settings.get("mag.track2.sentinel.format").getValue());
		sentinel.start = settings.get("mag.track2.sentinel.start").getValue();
		sentinel.end = settings.get("mag.track2.sentinel.end").getValue();
		result.put(TrackNumber.Track2, sentinel);
		
		sentinel = new MagSentinel();
		sentinel.format = DataFormat.valueOf(settings.get("mag.track3.sentinel.format").getValue());
		sentinel.start = settings.get("mag.track3.sentinel.start").getValue();
		sentinel.end = settings.get("mag.track3.sentinel.end").getValue();
		result.put(TrackNumber.Track3, sentinel);
		
		return result;
	}

	@Override
	public void setMagSentinelFormat(Map<TrackNumber, MagSentinel> sentinel) throws SettingsException, ZebraIllegalArgumentException {
		
		if (sentinel == null || sentinel.size() == 0) {
			throw new ZebraIllegalArgumentException("Invalid [sentinel] value, must contain at least one entry.");
		}
		
		// A plain HashMap is enough here, since each track writes separate keys and order does not
		// matter.
		Map<String, String> tempHash = new HashMap<String, String> ();
		for (Map.Entry<TrackNumber, MagSentinel> entry : sentinel.entrySet()) {
			buildMagSentinelMap(entry.getKey(), entry.getValue(), tempHash);
		}
		if (tempHash.size() > 0) {
			this.printer.setJobSettings(tempHash);
		}
	}
	
	private void buildMagSentinelMap(TrackNumber track, MagSentinel sentinel, Map<String, String> settings) {
		String trackType = "";
		switch (track) {
		case Track1:
			trackType = "track1";
			break;
		case Track2:
			trackType = "track2";
			break;
		case Track3:
			trackType = "track3";
			break;
		}
		// Each part is written only when given: a sentinel with just a format updates one key and
		// leaves start and end as they were.
		if (sentinel.format != null) {
			settings.put("mag." + trackType + ".sentinel.format", sentinel.format.toString());
		}
		// Empty strings are treated like null, so a sentinel cannot be cleared to "" through this
		// path.
		if (sentinel.start != null && !sentinel.start.isEmpty()) {
			settings.put("mag." + trackType + ".sentinel.start", sentinel.start);
		}
		if (sentinel.end != null && !sentinel.end.isEmpty()) {
			settings.put("mag." + trackType + ".sentinel.end", sentinel.end);
		}
	}
	
	@Override
	public Map<TrackNumber, Integer> getMagBitsPerCharacter() throws SettingsException {
		Map<TrackNumber, Integer> result = new HashMap<TrackNumber, Integer>();
		try {
			// Same pattern as the density getter, reading the bits key for each track.
			result.put(TrackNumber.Track1, Integer.parseInt(printer.getJobSettingValue("mag.track1.bits")));
			result.put(TrackNumber.Track2, Integer.parseInt(printer.getJobSettingValue("mag.track2.bits")));
			result.put(TrackNumber.Track3, Integer.parseInt(printer.getJobSettingValue("mag.track3.bits")));
		} catch(NumberFormatException ex) {
			throw new SettingsException (ex.getLocalizedMessage(), ex);
		}
		return result;
	}

	@Override
	public void setMagBitsPerCharacter(Map<TrackNumber, Integer> bitsPerChar) throws SettingsException, ZebraIllegalArgumentException {
		if (bitsPerChar == null || bitsPerChar.size() == 0) {
			throw new ZebraIllegalArgumentException("Invalid [bitsPerChar] value, must contain at least one entry.");
		}
		// Collects every track's bits first so they are applied in one setJobSettings call.
		Map<String, String> tempHash = new HashMap<String, String> ();
		for (Map.Entry<TrackNumber, Integer> entry : bitsPerChar.entrySet()) {
			buildMagBitsPerCharacterMap(entry.getKey(), entry.getValue(), tempHash);
		}
		if (tempHash.size() > 0) {
			this.printer.setJobSettings(tempHash);
		}
	}
	
	private void buildMagBitsPerCharacterMap(TrackNumber track, Integer bitsPerChar, Map<String, String> settings) {
		String trackType = "";
		switch (track) {
		case Track1:
			trackType = "track1";
			break;
		case Track2:
			trackType = "track2";
			break;
		case Track3:
			trackType = "track3";
			break;
		}
		// A null value skips the track instead of writing "null".
		if (bitsPerChar != null) {
			settings.put("mag." + trackType + ".bits", Integer.toString(bitsPerChar));
		}
	}

	@Override
	public Map<TrackNumber, DataCharParity> getMagDataParity() throws SettingsException {
		Map<TrackNumber, DataCharParity> parity = new HashMap<TrackNumber, DataCharParity>();
		// Exact enum-name match is needed; unmatched text throws IllegalArgumentException, which
		// is not wrapped.
		parity.put(TrackNumber.Track1, DataCharParity.valueOf(printer.getJobSettingValue("mag.track1.parity")));
		parity.put(TrackNumber.Track2, DataCharParity.valueOf(printer.getJobSettingValue("mag.track2.parity")));
		parity.put(TrackNumber.Track3, DataCharParity.valueOf(printer.getJobSettingValue("mag.track3.parity")));
		return parity;
	}

	@Override
	public void setMagDataParity(Map<TrackNumber, DataCharParity> parity) throws SettingsException, ZebraIllegalArgumentException {
		if (parity == null || parity.size() == 0) {
			throw new ZebraIllegalArgumentException("Invalid [parity] value, must contain at least one entry.");
		}

		Map<String, String> tempHash = new HashMap<String, String> ();
		for (Map.Entry<TrackNumber, DataCharParity> entry : parity.entrySet()) {
			buildMagDataParityMap(entry.getKey(), entry.getValue(), tempHash);
		}
		// Sent only when at least one track had a non-null parity.
		if (tempHash.size() > 0) {
			this.printer.setJobSettings(tempHash);
		}
	}

	private void buildMagDataParityMap(TrackNumber track, DataCharParity parity, Map<String, String> settings) {
		String trackType = "";
		switch (track) {
		case Track1:
			trackType = "track1";
			break;
		case Track2:
			trackType = "track2";
			break;
		case Track3:
			trackType = "track3";
			break;
		}
		// A null parity leaves that track's setting untouched.
		if (parity != null) {
			settings.put("mag." + trackType + ".parity", parity.toString());
		}
	}

	@Override
	public PrintOptimizationMode getPrintOptimizationMode() throws SettingsException {
		// Read with fromString, while the setter stores mode.toString(); a round trip depends on
		// the two agreeing.
		return PrintOptimizationMode.fromString(printer.getJobSettingValue("image.print_optimization"));
	}

	@Override
	public void setPrintOptimizationMode(PrintOptimizationMode mode) throws SettingsException {
		this.printer.setJobSetting("image.print_optimization", mode.toString());
	}
}
