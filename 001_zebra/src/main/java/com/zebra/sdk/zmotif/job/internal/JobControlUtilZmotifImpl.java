/*
 * Exposes a card printer's job settings as typed get/set calls by converting each value to or from
 * the string stored under a dotted setting id such as "card.thickness" or "mag.track1.parity".
 * Plain settings go straight through the printer's getJobSettingValue and setJobSetting.
 * Card-type, magnetic-encoder and smart-card calls first take two named mutexes and open the
 * connection. They then check the device through the command helpers and read or write the
 * ZmotifJobControl settings object, and each of them closes the socket and releases the locks in
 * its finally block. Low-level Error, ConnectionException, ZebraIllegalArgumentException and (in
 * several getters) NumberFormatException are rethrown as SettingsException, so callers see one
 * checked exception type.
 */
package com.zebra.sdk.zmotif.job.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.comm.internal.Error;
import com.zebra.sdk.common.card.containers.JobConfigInfo;
import com.zebra.sdk.common.card.containers.MagConfigInfo;
import com.zebra.sdk.common.card.containers.MagSentinel;
import com.zebra.sdk.common.card.containers.SmartCardConfigInfo;
import com.zebra.sdk.common.card.enumerations.CardDestination;
import com.zebra.sdk.common.card.enumerations.CardSide;
import com.zebra.sdk.common.card.enumerations.CardSource;
import com.zebra.sdk.common.card.enumerations.CoercivityType;
import com.zebra.sdk.common.card.enumerations.DataCharParity;
import com.zebra.sdk.common.card.enumerations.DataFormat;
import com.zebra.sdk.common.card.enumerations.DataSource;
import com.zebra.sdk.common.card.enumerations.EncodingType;
import com.zebra.sdk.common.card.enumerations.ImageRotation;
import com.zebra.sdk.common.card.enumerations.KOptimizationType;
import com.zebra.sdk.common.card.enumerations.OrientationType;
import com.zebra.sdk.common.card.enumerations.SharpeningLevel;
import com.zebra.sdk.common.card.enumerations.SmartCardType;
import com.zebra.sdk.common.card.enumerations.TrackNumber;
import com.zebra.sdk.common.card.job.internal.JobControlUtil;
import com.zebra.sdk.common.card.mutex.internal.MutexLock;
import com.zebra.sdk.common.card.printer.ZebraCardPrinter;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.zmotif.comm.internal.CommandHelperUtil;
import com.zebra.sdk.zmotif.comm.internal.ZMCBase;
import com.zebra.sdk.zmotif.comm.internal.ZMTPrn;
import com.zebra.sdk.zmotif.common.internal.ValidatorUtil;
import com.zebra.sdk.zmotif.job.JobControlHelperUtil;
import com.zebra.sdk.zmotif.printer.internal.ZebraPrinterZmotif;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements JobControlHelperUtil for ZMotif printers by holding references taken once from the
 * printer at construction and reusing them for every call.
 */
public class JobControlUtilZmotifImpl implements JobControlHelperUtil {

	private ZebraCardPrinter printer = null;
	/**
	 * Device-level printer object whose socket is closed at the end of every locked operation,
	 * whether it succeeded or threw.
	 */
	private ZMTPrn devPrinter = null;
	/**
	 * Command helpers used to query device info and capabilities, to load card types, to check for
	 * a magnetic encoder and to apply a card type.
	 */
	private CommandHelperUtil helpers = null;
	private Connection connection = null;
	/**
	 * Settings store for the job; every locked method casts it to ZmotifJobControl to read or
	 * write settings by id.
	 */
	private JobControlUtil jobSettings = null;
	/**
	 * Shared card-type state: cardValues holds type names, and availableCards is read in parallel
	 * by position with its type field. It is filled lazily from the printer the first time a
	 * card-type call finds cardValues empty.
	 */
	private JobVariables jobVariables = null;
	/**
	 * Lock built by ATOMIC_OPERATION; null whenever no locked operation is running, which is what
	 * lets releaseMutexLocks be called unconditionally.
	 */
	private MutexLock atomic = null;
	/**
	 * Lock built by SYMBOLIC_LOCK; like atomic, it is non-null only between lockMutexes and
	 * releaseMutexLocks.
	 */
	private MutexLock atomic1 = null;
	
	/**
	 * Passed to every checkForError call in this class, so the alarm handling is the same for all
	 * card-type and mag-encoder checks.
	 */
	private static final boolean IGNORE_ALARMS = true;

	/**
	 * The lock name combines a fixed prefix with the connection's simple name, so every instance
	 * working on the same connection builds the same name.
	 */
	private void ATOMIC_OPERATION() throws Error {
		atomic = new MutexLock("Global_ZXP-AtomicOperation-" + connection.getSimpleConnectionName());
	}

	/**
	 * Unlike ATOMIC_OPERATION, this name is built from connection.toString(), so the two locks are
	 * keyed on different renderings of the same connection.
	 */
	private void SYMBOLIC_LOCK() throws Error {
		atomic1 = new MutexLock("Global_ZXP-Mutex-" + connection.toString());
	}
	
	/**
	 * Creates the symbolic lock before the atomic one. If the second creation throws, atomic1 is
	 * already set and the caller's finally block still releases it through releaseMutexLocks.
	 */
	protected void lockMutexes() throws Error {
		SYMBOLIC_LOCK();
		ATOMIC_OPERATION();
	}
	
	/**
	 * Unlocks whichever locks are held and clears the fields. Nulls are skipped, so this is
	 * harmless when lockMutexes never ran or failed part way, as when a parse error is thrown
	 * before locking.
	 */
	private void releaseMutexLocks() {

		if(atomic1 != null) {
			atomic1.unlock();
			atomic1 = null;
		}
		if(atomic != null) {
			atomic.unlock();
			atomic = null;
		}
	}
	
	/**
	 * The casts require the argument to be a ZebraPrinterZmotif; any other ZebraCardPrinter makes
	 * the constructor throw ClassCastException. The helpers, settings and job variables are the
	 * printer's own objects, so state is shared with it rather than copied here.
	 */
	public JobControlUtilZmotifImpl(ZebraCardPrinter argPrinter) {

		printer = argPrinter;
		connection = argPrinter.getConnection();
		devPrinter = ((ZebraPrinterZmotif)argPrinter).getZmtPrinter();
		helpers = ((ZebraPrinterZmotif)argPrinter).getHelpers();
		jobSettings = ((ZebraPrinterZmotif)argPrinter).getJobControlSettings();
		jobVariables = ((ZebraPrinterZmotif)argPrinter).getJobVariables();
	}

	/**
	 * Parses the stored "card.thickness" string as an int. Both a non-numeric value and a rejected
	 * setting id surface as SettingsException.
	 */
	@Override
	public int getCardThickness() throws SettingsException {
		
		int value;

		try {
			value = Integer.parseInt(printer.getJobSettingValue("card.thickness"));
		} catch(NumberFormatException nfe) {
			throw new SettingsException(nfe.getMessage());
		} catch (ZebraIllegalArgumentException iae) {
			throw new SettingsException(iae.getMessage());
		}

		return value;
	}

	/**
	 * Maps the stored numeric card type to a name from the printer's card list. It returns
	 * "Unknown" when the index is out of range or no available card has that type.
	 */
	@Override
	public String getCardType() throws SettingsException, ConnectionException {
		
		Error e = new Error("getCardType");
		String cardName = "Unknown";
		int index = 0;

		try {
			
			// The index is parsed before the locks are taken. If parsing fails, the finally block
			// still runs closeSocket and releaseMutexLocks, with no locks held.
			index = Integer.parseInt(printer.getJobSettingValue("card.type"));
			lockMutexes();
			connection.open();
			
			// The card list is fetched from the printer only once and then reused from
			// jobVariables by later calls, including both setCardType variants.
			if(jobVariables.cardValues.isEmpty()) {
				// We need to get the current list of card types stored on the system
				
				ZMCBase.Response r = new ZMCBase.Response();
				helpers.getCardTypes(r, e);
				
				CommandHelperUtil.checkForError(e, r, IGNORE_ALARMS);
			}
			
			// index + 1 <= size is the same as index < size. For example, with 5 names, index 3 is
			// searched and index 5 is skipped, leaving "Unknown".
			if(index + 1 <= jobVariables.cardValues.size()) {
				
				for(int i = 0; i < jobVariables.cardValues.size(); i++) {
					
	                // The match is on each entry's type field, not on position i. The name
	                // returned is the one at the same position in cardValues as the matching
	                // availableCards entry.
	                if(jobVariables.availableCards[i].type == index) {
	                    
	                    // Card index has been found, take the matching type name
	                    
	                    cardName = jobVariables.cardValues.get(i);
	                    break;
	                }
				}
			}
		} catch(Error err) {
			throw new SettingsException(err.getDesc());
		} catch(NumberFormatException nfe) {
			throw new SettingsException(nfe.getMessage());
		} catch(ZebraIllegalArgumentException iae) {
			throw new SettingsException(iae.getMessage());
		} finally {
			devPrinter.closeSocket();
			releaseMutexLocks();
		}

		return cardName;
	}

	/**
	 * A missing or empty "image.color_preheat" value gives 0 instead of an error. Any other value
	 * is parsed as an int.
	 */
	@Override	
	public int getColorPreheatLevel() throws SettingsException {
		
		String sPreHeat;
		int value = 0;
		
		try {
			sPreHeat = printer.getJobSettingValue("image.color_preheat");

			// The null check comes first, so isEmpty is never called on a null value.
			if((null != sPreHeat) && (!sPreHeat.isEmpty())) {
				value = Integer.parseInt(sPreHeat);
			}

		} catch(ZebraIllegalArgumentException iae) {
			throw new SettingsException(iae.getMessage());
		}

		return value;
	}

	/**
	 * Reads the side's sharpening string and converts it with valueOf, so the stored text must
	 * spell an enum constant exactly. The initial Normal is always replaced when the read
	 * succeeds.
	 */
	@Override
	public SharpeningLevel getImageSharpening(CardSide argSide) throws SettingsException {

		SharpeningLevel sharpening = SharpeningLevel.Normal;

		try {
			// Every side other than Front, including null, reads the back setting.
			if (argSide == CardSide.Front)
				sharpening = SharpeningLevel.valueOf(printer.getJobSettingValue("image.front.sharpening"));
			else
				sharpening = SharpeningLevel.valueOf(printer.getJobSettingValue("image.back.sharpening"));

		} catch(ZebraIllegalArgumentException iae) {
			throw new SettingsException(iae.getMessage());
		}

		return sharpening;
	}

	/**
	 * Same pattern as getImageSharpening: Front reads the front key, any other side reads the back
	 * key, and valueOf needs an exact constant name.
	 */
	@Override
	public KOptimizationType getKPanelOptimization(CardSide argSide) throws SettingsException {
		
		KOptimizationType optimization = KOptimizationType.Mixed;
		
		try {
			
			if (argSide == CardSide.Front)
				optimization = KOptimizationType.valueOf(printer.getJobSettingValue("image.front.monochrome_optimization"));
			else
				optimization = KOptimizationType.valueOf(printer.getJobSettingValue("image.back.monochrome_optimization"));

		} catch(ZebraIllegalArgumentException iae) {
			throw new SettingsException(iae.getMessage());
		}

		return optimization;
	}

	/**
	 * Like getColorPreheatLevel, but per side: a null or empty value gives 0, otherwise the string
	 * is parsed as an int.
	 */
	@Override
	public int getKPreheatLevel(CardSide argSide) throws SettingsException {

		String sPreHeat = null;
		int value = 0;

		try {

			if (argSide == CardSide.Front)
				sPreHeat = printer.getJobSettingValue("image.front.monochrome_preheat");
			else
				sPreHeat = printer.getJobSettingValue("image.back.monochrome_preheat");

			if((null != sPreHeat) && (!sPreHeat.isEmpty())) {
				value = Integer.parseInt(sPreHeat);
			}

		} catch(ZebraIllegalArgumentException iae) {
			throw new SettingsException(iae.getMessage());
		}

		return value;
	}

	/**
	 * Returns the data format of all three tracks, read from the cached settings map after
	 * confirming that a magnetic encoder is present.
	 */
	@Override
	public Map<TrackNumber, DataFormat> getMagDataFormat() throws SettingsException {

		Error e = new Error("getMagDataFormat");
		Map<TrackNumber, DataFormat> map = new HashMap<TrackNumber, DataFormat>();
		
		try {
			
			lockMutexes();
			connection.open();
			// Throws the internal Error when no mag encoder is present. That Error is caught below
			// and rethrown as SettingsException, so the settings lookups are never reached.
			helpers.throwOnNoMagEncoder(e);
			
			// Reads from the full settings map by key. Each of the three ids must be present
			// there, or the getValue call has nothing to act on.
			Map<String, Setting> settings = ((ZmotifJobControl)jobSettings).getSettings();
			
			// Populate map with current data format values
			
			map.put(TrackNumber.Track1, DataFormat.valueOf(settings.get("mag.track1.data_format").getValue()));
			map.put(TrackNumber.Track2, DataFormat.valueOf(settings.get("mag.track2.data_format").getValue()));
			map.put(TrackNumber.Track3, DataFormat.valueOf(settings.get("mag.track3.data_format").getValue()));
			
		} catch(Error err) {
			throw new SettingsException(err.getDesc());
		} catch (ConnectionException err) {
			throw new SettingsException(err.getMessage());
		} finally {
			devPrinter.closeSocket();
			releaseMutexLocks();
		}

		return map;
	}

	/**
	 * Returns the side configured in "mag.side". Back is only the initial value; it is replaced by
	 * the stored value whenever the read succeeds.
	 */
	@Override
	public CardSide getMagEncodeSide() throws SettingsException {

		Error e = new Error("getMagEncodeSide");
		CardSide encodeSide = CardSide.Back;
		
		try {
			
			lockMutexes();
			connection.open();
			helpers.throwOnNoMagEncoder(e);
			
			Setting setting = ((ZmotifJobControl)jobSettings).getSettingById("mag.side");
			encodeSide = CardSide.valueOf(setting.getValue());
			
		} catch(Error err) {
			throw new SettingsException(err.getDesc());
		} catch (ConnectionException err) {
			throw new SettingsException(err.getMessage());
		} finally {
			devPrinter.closeSocket();
			releaseMutexLocks();
		}
			
		return encodeSide;
	}

	/**
	 * True only when "ocp_reprint" equals "yes" in any letter case. Any other text, including
	 * "no", gives false.
	 */
	@Override
	public boolean isEnableOCPReprint() throws SettingsException {

		int value = 0;
		boolean reprint;
		
		try {
			String szValue = printer.getJobSettingValue("ocp_reprint");
			// The comparison is case-insensitive here, unlike isDeleteAfter and isMagVerification,
			// which use equals.
			reprint = szValue.equalsIgnoreCase("yes");
		} catch(ZebraIllegalArgumentException iae) {
			throw new SettingsException(iae.getMessage());
		}

		return reprint;
	}

	/**
	 * Per-side version of the yes/no check: Front reads the front key, any other side the back
	 * key, and only a case-insensitive "yes" gives true.
	 */
	@Override
	public boolean isKPanelOverwrite(CardSide argSide) throws SettingsException {

		int value = 0;
		boolean overwrite;
		
		try {
			
			if (argSide == CardSide.Front) {
				String szValue = printer.getJobSettingValue("image.front.monochrome_overwrite");
				overwrite = szValue.equalsIgnoreCase("yes");
			} else {
				String szValue = printer.getJobSettingValue("image.back.monochrome_overwrite");
				overwrite = szValue.equalsIgnoreCase("yes");
			}
		} catch(ZebraIllegalArgumentException iae) {
				throw new SettingsException(iae.getMessage());
		}

		return overwrite;
	}

	/**
	 * Stored as the decimal string of the int, which getCardThickness parses back. Zero and
	 * negative values are passed through without checks here.
	 */
	@Override
	public void setCardThickness(int argThickness) throws SettingsException {
		printer.setJobSetting("card.thickness", Integer.toString(argThickness));
	}

	/**
	 * Applies a card type given either as a numeric index or as a type name, then records the
	 * index the printer reports back under "card.type". On a ZXP Series 7 nothing is sent and no
	 * setting is written.
	 */
	@Override
	public void setCardType(String argCardType) throws SettingsException {
		
		Error e = new Error("setCardType");
		
		try {
			lockMutexes();
			connection.open();
			
			// The model string from the device info decides whether card-type commands are sent at
			// all.
			Map<String, String> infoMap = helpers.getDeviceInfo(e);

			if(!(infoMap.get("printer_model").equalsIgnoreCase("ZXP Series 7"))) {
				ZMCBase.Response r = new ZMCBase.Response();
				
				if(jobVariables.cardValues.isEmpty()) {
					
					// We need to get the current list of card types stored on the system
					helpers.getCardTypes(r, e);
					CommandHelperUtil.checkForError(e, r, IGNORE_ALARMS);
				}
				
				int actualType;
				// Only the first character is tested. "3" and "3A" both take the index branch, and
				// "3A" then fails in parseInt; a name such as "PVC" takes the name branch.
				if (Character.isDigit(argCardType.charAt(0))) {
					int index = Integer.parseInt(argCardType);
					actualType = helpers.setCardType(index, e);
				} else {
					// parameter is a card type name
					actualType = helpers.setCardType(argCardType, e);
				}
	
				// The helper reports failure through e instead of throwing, so a non-zero ID must
				// be turned into an exception here before the returned index is stored.
				if (e.getID() != 0){
					throw e;
				}
	
				// actualType now contains the index that matches the assigned card type
				((ZmotifJobControl)jobSettings).setSettingById("card.type", Integer.toString(actualType));
			}
		} catch(Error err) {
			throw new SettingsException(err.getDesc());
		} catch (ConnectionException err) {
			throw new SettingsException(err.getMessage());
		} finally {
			devPrinter.closeSocket();
			releaseMutexLocks();
		}
	}

	/**
	 * Stores the level as a decimal string, which getColorPreheatLevel parses back. A stored empty
	 * string would read back as 0.
	 */
	@Override
	public void setColorPreheatLevel(int argPreheatLevel) throws SettingsException {
		printer.setJobSetting("image.color_preheat", Integer.toString(argPreheatLevel));
	}

	/**
	 * Writes "yes" for true and "no" for false, matching the case-insensitive "yes" test in
	 * isEnableOCPReprint.
	 */
	@Override
	public void setEnableOCPReprint(boolean argEnable) throws SettingsException {
		String val = "no";

		if(argEnable == true) {
			val = "yes";
		}
		printer.setJobSetting("ocp_reprint", val);
	}

	/**
	 * Stores the level's string form for the chosen side, which getImageSharpening converts back
	 * with valueOf. Any side other than Front writes the back key.
	 */
	@Override
	public void setImageSharpening(CardSide argSide, SharpeningLevel argLevel) throws SettingsException {
		if(argSide == CardSide.Front) {
			printer.setJobSetting("image.front.sharpening", argLevel.toString());
		} else {
			printer.setJobSetting("image.back.sharpening", argLevel.toString());
		}
	}

	@Override
	public void setKPanelOptimization(CardSide argSide, KOptimizationType argOptType) throws SettingsException {

		if(argSide == CardSide.Front) {
			printer.setJobSetting("image.front.monochrome_optimization", argOptType.toString());
		} else {
			printer.setJobSetting("image.back.monochrome_optimization", argOptType.toString());
		}
	}

	/**
	 * Writes "yes" or "no" under the side's monochrome_overwrite key, which isKPanelOverwrite
	 * reads back.
	 */
	@Override
	public void setKPanelOverwrite(CardSide argSide, boolean argOverwrite) throws SettingsException {

		if(argSide == CardSide.Front) {
				printer.setJobSetting("image.front.monochrome_overwrite", (argOverwrite?"yes":"no"));
		} else {
				printer.setJobSetting("image.back.monochrome_overwrite", (argOverwrite?"yes":"no"));
		}
	}

	@Override
	public void setKPreheatLevel(CardSide argSide, int argPreheatLevel) throws SettingsException {

		if(argSide == CardSide.Front) {
			printer.setJobSetting("image.front.monochrome_preheat", Integer.toString(argPreheatLevel));
		} else {
			printer.setJobSetting("image.back.monochrome_preheat", Integer.toString(argPreheatLevel));
		}
	}

	/**
	 * Validates the mag encoder, then writes every non-null field of the configuration in one
	 * batch. Null fields are left out, so the printer keeps its current values for them.
	 * Verification is the exception and is always written.
	 */
	@Override
	public void setMagConfiguration(MagConfigInfo argMagConfig) throws SettingsException {

		Error e = new Error("setMagConfiguration");
		
		try {
		
			lockMutexes();
			connection.open();
			
			// The null check runs after the locks are taken and the connection is open, so the
			// finally block closes and releases them even for this argument error.
			if (argMagConfig == null) {
				e.ERRSET_DESC(65008, "MagConfig cannot be null.");
				throw e;
			}
			
			helpers.throwOnNoMagEncoder(e);
			Map<String, Setting> settings = ((ZmotifJobControl)jobSettings).getSettings();
			ZMCBase.Response r = new ZMCBase.Response();
			
			// The validator records its result in e, and checkForError is given a Response that no
			// command has filled, so the outcome of this check rests on what the validator set.
			ValidatorUtil.validateMagEncoderType(settings, e);
			CommandHelperUtil.checkForError(e, r, IGNORE_ALARMS);
			Map<String, String> map = new LinkedHashMap<String, String>();
			// Device info is fetched only after the encoder checks, so a printer without an
			// encoder never gets this query.
			Map<String, String> infoMap = helpers.getDeviceInfo(e);
			
			// The ZXP Series 8 always encodes on the back side
			if(infoMap.get("printer_model").equalsIgnoreCase("ZXP Series 8")) {
				map.put("mag.side", CardSide.Back.toString());
			} else {
				// On models other than ZXP Series 8, a null side is simply left out of the batch.
				if(argMagConfig.side != null) {
					map.put("mag.side", argMagConfig.side.toString());
				}
				// else don't send side if not set, to avoid overriding current printer value
			}
			
			if(argMagConfig.coercivity != null) {
				map.put("mag.coercivity", argMagConfig.coercivity.toString());
			}
			if(argMagConfig.encodingType != null) {
				map.put("mag.encoding_type", argMagConfig.encodingType.toString());
			}
			if(argMagConfig.track1Format != null) {
				map.put("mag.track1.data_format", argMagConfig.track1Format.toString());
			}
			if(argMagConfig.track2Format != null) {
				map.put("mag.track2.data_format", argMagConfig.track2Format.toString());
			}
			if(argMagConfig.track3Format != null) {
				map.put("mag.track3.data_format", argMagConfig.track3Format.toString());
			}
			// Because verify is a primitive boolean, it is always part of the batch: false writes
			// "no" even when the caller meant to leave it unchanged.
			map.put("mag.verify", (argMagConfig.verify)?"yes":"no");
			
			((ZmotifJobControl)jobSettings).setSettingValues(map);
	
		} catch(Error err) {
			throw new SettingsException(err.getDesc());
		} catch (ConnectionException err) {
			throw new SettingsException(err.getMessage());
		} finally {
			devPrinter.closeSocket();
			releaseMutexLocks();
		}
	}

	/**
	 * Writes the data format of each track present in the argument, all in one batch. Tracks
	 * absent from the map keep their printer values.
	 */
	@Override
	public void setMagDataFormat(Map<TrackNumber, DataFormat> argDataFormat) throws SettingsException {
		
		Error e = new Error("setMagDataFormat");
		
		try {
			lockMutexes();
			connection.open();
			
			helpers.throwOnNoMagEncoder(e);
			
			// Missing encoder is checked before this, so on a printer without an encoder that
			// error is reported even when the map is also empty.
			if ((argDataFormat == null) || (argDataFormat.size() == 0)) {
				e.ERRSET_DESC(65008, "Argument 'dataFormat' must contain at least one entry.");
				throw e;
			}
			
			// A LinkedHashMap keeps the caller's iteration order in the batch sent to the settings
			// object.
			Map<String, String> map = new LinkedHashMap<String, String>();
			
			for(Map.Entry<TrackNumber, DataFormat> entry : argDataFormat.entrySet())
			{
			    // Keys other than the three tracks fall to default and contribute nothing to the
			    // batch.
			    switch(entry.getKey()) {
			    case Track1:        
			    	map.put("mag.track1.data_format", entry.getValue().toString());
			    	break;
			    case Track2:
			    	map.put("mag.track2.data_format", entry.getValue().toString());
			    	break;
			    case Track3:
			    	map.put("mag.track3.data_format", entry.getValue().toString());
			    	break;
			    default:
			    	break;
			    }
			}
			((ZmotifJobControl)jobSettings).setSettingValues(map);
			
		} catch(Error err) {
			throw new SettingsException(err.getDesc());
		} catch (ConnectionException err) {
			throw new SettingsException(err.getMessage());
		} finally {
			devPrinter.closeSocket();
			releaseMutexLocks();
		}
	}

	/**
	 * Writes the side's string form under "mag.side", which getMagEncodeSide converts back with
	 * CardSide.valueOf. No model check is made here, unlike setMagConfiguration.
	 */
	@Override
	public void setMagEncodeSide(CardSide argSide) throws SettingsException {

		Error e = new Error("setMagEncodeSide");
		
		try {
			
			lockMutexes();
			connection.open();
			helpers.throwOnNoMagEncoder(e);
			((ZmotifJobControl)jobSettings).setSettingById("mag.side", argSide.toString());
			
		} catch(Error err) {
			throw new SettingsException(err.getDesc());
		} catch (ConnectionException err) {
			throw new SettingsException(err.getMessage());
		} finally {
			devPrinter.closeSocket();
			releaseMutexLocks();
		}
	}

	/**
	 * Converts "card.destination" with valueOf, so the stored string must be an exact constant
	 * name.
	 */
	@Override
	public CardDestination getCardDestination() throws SettingsException {
		
		CardDestination result;

		try {
			result = CardDestination.valueOf(printer.getJobSettingValue("card.destination"));

		} catch(ZebraIllegalArgumentException iae) {
			throw new SettingsException(iae.getMessage());
		}

		return result;
	}

	/**
	 * Uses CardSource.fromString rather than valueOf, so the stored text follows whatever format
	 * that method accepts, and setCardSource writes the enum's toString.
	 */
	@Override
	public CardSource getCardSource() throws SettingsException {
		
		CardSource source;
		
		try {
			source = CardSource.fromString(printer.getJobSettingValue("card.source"));

		} catch(ZebraIllegalArgumentException iae) {
			throw new SettingsException(iae.getMessage());
		}

		return source;
	}

	/**
	 * Decodes the stored integer bit mask into the set of sources whose value bits overlap it. For
	 * example, a stored value equal to A.getValue() | B.getValue() yields {A, B}, assuming A and B
	 * use separate bits.
	 */
	@Override
	public EnumSet<DataSource> getDataSource() throws SettingsException {

		EnumSet<DataSource> result = EnumSet.noneOf(DataSource.class);
		
		try {

			// The whole setting must parse as a decimal int; otherwise the NumberFormatException
			// is rethrown as SettingsException.
			int bitValue = Integer.parseInt(printer.getJobSettingValue("data_source"));

			DataSource arr[] = DataSource.values();
			// The test is any shared bit, not equality, so a constant whose value shares a bit
			// with the mask is included even if its other bits are absent.
			for(int i = 0; i < arr.length; i++) {
				if((arr[i].getValue() & bitValue) != 0) {
					result.add(arr[i]);
				}
			}
			
			// A constant whose value is 0 can never pass the bit test, so an empty result, as from
			// a stored 0, is replaced by the single None constant.
			if(result.isEmpty()) {
				result = EnumSet.of(DataSource.None);
			}

		} catch(NumberFormatException nfe) {
			throw new SettingsException(nfe.getMessage());
		} catch(ZebraIllegalArgumentException iae) {
			throw new SettingsException(iae.getMessage());
		}

		return result;
	}

	@Override
	public OrientationType getImageOrientation(CardSide argSide) throws SettingsException {
		
		OrientationType orientation;

		try {

			if (argSide == CardSide.Front) {
				orientation = OrientationType.valueOf(printer.getJobSettingValue("image.front.orientation"));
			} else {
				orientation = OrientationType.valueOf(printer.getJobSettingValue("image.back.orientation"));
			}

		} catch(ZebraIllegalArgumentException iae) {
			throw new SettingsException(iae.getMessage());
		}

		return orientation;
	}

	/**
	 * Parses the stored rotation as an int and maps it through ImageRotation.fromInteger. Front
	 * reads the front key, any other side the back key.
	 */
	@Override
	public ImageRotation getImageRotation(CardSide argSide) throws SettingsException {

		ImageRotation rotation;

		try {

			if (argSide == CardSide.Front) {
				// A non-numeric value throws NumberFormatException from parseInt, which this
				// method does not catch.
				rotation = ImageRotation.fromInteger(Integer.parseInt(printer.getJobSettingValue("image.front.rotation")));
			} else {
				rotation = ImageRotation.fromInteger(Integer.parseInt(printer.getJobSettingValue("image.back.rotation")));
			}

		} catch(ZebraIllegalArgumentException iae) {
			throw new SettingsException(iae.getMessage());
		}

		return rotation;
	}

	/**
	 * Returns the mag encoding type from "mag.encoding_type" after the encoder check. It uses
	 * valueOf, so the stored text must be an exact constant name.
	 */
	@Override
	public EncodingType getMagEncodingType() throws SettingsException {
		
		Error e = new Error("getMagEncodingType");
		EncodingType encoding;
		
		try {
			lockMutexes();
			connection.open();
			helpers.throwOnNoMagEncoder(e);
			Setting setting = ((ZmotifJobControl)jobSettings).getSettingById("mag.encoding_type");
			encoding = EncodingType.valueOf(setting.getValue());
		} catch(Error err) {
			throw new SettingsException(err.getDesc());
		} catch (ConnectionException err) {
			throw new SettingsException(err.getMessage());
		} finally {
			devPrinter.closeSocket();
			releaseMutexLocks();
		}

		return encoding;
	}

	@Override
	public CoercivityType getMagCoercivity() throws SettingsException {
		
		Error e = new Error("getMagCoercivity");
		CoercivityType coercivity;
		
		try {
			lockMutexes();
			connection.open();
			helpers.throwOnNoMagEncoder(e);
			Setting setting = ((ZmotifJobControl)jobSettings).getSettingById("mag.coercivity");
			coercivity = CoercivityType.valueOf(setting.getValue());
		} catch(Error err) {
			throw new SettingsException(err.getDesc());
		} catch (ConnectionException err) {
			throw new SettingsException(err.getMessage());
		} finally {
			devPrinter.closeSocket();
			releaseMutexLocks();
		}

		return coercivity;
	}

	/**
	 * Only an exact, case-sensitive "yes" gives true, which is the form setDeleteAfter writes.
	 */
	@Override
	public boolean isDeleteAfter() throws SettingsException {

		boolean value = false;

		try {

			value = printer.getJobSettingValue("delete_after").equals("yes");

		} catch(ZebraIllegalArgumentException iae) {
			throw new SettingsException(iae.getMessage());
		}

		return value;
	}

	/**
	 * Reads "mag.verify" after the encoder check. Only the exact "yes" written by
	 * setMagVerification or setMagConfiguration gives true.
	 */
	@Override
	public boolean isMagVerification() throws SettingsException {
		
		Error e = new Error("isMagVerification");
		boolean value;
		
		try {
			
			lockMutexes();
			connection.open();
			helpers.throwOnNoMagEncoder(e);
			String verify = ((ZmotifJobControl)jobSettings).getSettingById("mag.verify").getValue();
			value = verify.equals("yes");
			
		} catch(Error err) {
			throw new SettingsException(err.getDesc());
		} catch (ConnectionException err) {
			throw new SettingsException(err.getMessage());
		} finally {
			devPrinter.closeSocket();
			releaseMutexLocks();
		}

		return value;
	}

	@Override
	public void setCardDestination(CardDestination argDestination) throws SettingsException {
		printer.setJobSetting("card.destination", argDestination.toString());
	}

	@Override
	public void setCardSource(CardSource argSource) throws SettingsException {
		printer.setJobSetting("card.source", argSource.toString());
	}

	/**
	 * Combines the sources into one bit mask with bitwise OR. An empty set stores "0", which
	 * getDataSource reads back as {None}.
	 */
	@Override
	public void setDataSource(EnumSet<DataSource> argDataSource) throws SettingsException {

		int bitValue = 0;

		// OR makes duplicates and overlapping bits harmless: adding a constant whose bits are
		// already set leaves the value unchanged.
		for(DataSource s : argDataSource) {
			bitValue = bitValue | s.getValue();
		}
		printer.setJobSetting("data_source", Integer.toString(bitValue));
	}

	@Override
	public void setDeleteAfter(boolean argDeleteAfter) throws SettingsException {
		printer.setJobSetting("delete_after", argDeleteAfter?"yes":"no");
	}

	/**
	 * Builds the key from the side's string form lowercased with Locale.US, so a side rendered as
	 * "Front" gives "image.front.orientation" regardless of the default locale.
	 */
	@Override
	public void setImageOrientation(CardSide argSide, OrientationType argOrientation) throws SettingsException {
		// Locale.US keeps the lowercasing stable; locale-dependent rules, such as the Turkish
		// dotted/dotless i, could otherwise change the key.
		printer.setJobSetting("image." + argSide.toString().toLowerCase(Locale.US) + ".orientation", argOrientation.toString());
	}

	/**
	 * Stores the rotation's integer value, not its name, because getImageRotation parses the
	 * setting back with parseInt and fromInteger.
	 */
	@Override
	public void setImageRotation(CardSide argSide, ImageRotation argRotation) throws SettingsException {
		printer.setJobSetting("image." + argSide.toString().toLowerCase(Locale.US) + ".rotation", Integer.toString(argRotation.getValue()));

	}

	/**
	 * Applies card type, source, destination, data sources, delete flag and thickness in one
	 * ordered batch. The card type is resolved against the printer first, so a failed type lookup
	 * prevents the whole batch from being written.
	 */
	@Override
	public void setJobConfiguration(JobConfigInfo argJobConfig) throws SettingsException {
		
		Error e = new Error("setJobConfiguration");
		
		try {
			lockMutexes();
			connection.open();
			Map<String, String> map = new LinkedHashMap<String, String>();
	
			// Calls the private overload, which returns its default index on a ZXP Series 7
			// instead of skipping. So "card.type" is always part of this batch, unlike in the
			// public setCardType.
			map.put("card.type", Integer.toString(setCardType(argJobConfig.cardType, e)));
			map.put("card.source", argJobConfig.cardSource.toString());
			map.put("card.destination", argJobConfig.cardDestination.toString());
			
			// Same OR encoding as setDataSource, so getDataSource decodes the stored value the
			// same way.
			int bitValue = 0;
			for (DataSource s : argJobConfig.dataSource) {
				bitValue = bitValue | s.getValue();
			}
			
			map.put("data_source", Integer.toString(bitValue));
			map.put("delete_after", argJobConfig.deleteJob?"yes":"no");
			map.put("card.thickness", Integer.toString(argJobConfig.cardThickness));
			
			((ZmotifJobControl)jobSettings).setSettingValues(map);
		} catch(Error err) {
			throw new SettingsException(err.getDesc());
		} catch (ConnectionException err) {
			throw new SettingsException(err.getMessage());
		} finally {
			devPrinter.closeSocket();
			releaseMutexLocks();
		}
	}

	/**
	 * Writes the coercivity's string form under "mag.coercivity", which getMagCoercivity converts
	 * back with valueOf. The encoder check runs first.
	 */
	@Override
	public void setMagCoercivity(CoercivityType argCoercivity) throws SettingsException {
		
		Error e = new Error("setMagCoercivity");
		
		try {
				
			lockMutexes();
			connection.open();
			helpers.throwOnNoMagEncoder(e);
			((ZmotifJobControl)jobSettings).setSettingById("mag.coercivity", argCoercivity.toString());
		} catch(Error err) {
			throw new SettingsException(err.getDesc());
		} catch (ConnectionException err) {
			throw new SettingsException(err.getMessage());
		} finally {
			devPrinter.closeSocket();
			releaseMutexLocks();
		}
	}

	/**
	 * Unlike the other single-value mag setters, this one also runs the encoder-type validator
	 * before writing "mag.encoding_type".
	 */
	@Override
	public void setMagEncodingType(EncodingType argEncodingType) throws SettingsException {
		
		Error e = new Error("setMagEncodingType");
		
		try {
			lockMutexes();
			connection.open();
			helpers.throwOnNoMagEncoder(e);
			Map<String, Setting> settings = ((ZmotifJobControl)jobSettings).getSettings();
			ValidatorUtil.validateMagEncoderType(settings, e);
			ZMCBase.Response r = new ZMCBase.Response();
			CommandHelperUtil.checkForError(e, r, IGNORE_ALARMS);
			((ZmotifJobControl)jobSettings).setSettingById("mag.encoding_type", argEncodingType.toString());
		} catch(Error err) {
			throw new SettingsException(err.getDesc());
		} catch (ConnectionException err) {
			throw new SettingsException(err.getMessage());
		} finally {
			devPrinter.closeSocket();
			releaseMutexLocks();
		}
	}

	/**
	 * Writes "yes" or "no" under "mag.verify" after the encoder check. isMagVerification treats
	 * only "yes" as true.
	 */
	@Override
	public void setMagVerification(boolean argVerify) throws SettingsException {
		
		Error e = new Error("setMagVerification");
	
		try {

			lockMutexes();
			connection.open();
			helpers.throwOnNoMagEncoder(e);
			((ZmotifJobControl)jobSettings).setSettingById("mag.verify", argVerify?"yes":"no");
		} catch(Error err) {
			throw new SettingsException(err.getDesc());
		} catch (ConnectionException err) {
			throw new SettingsException(err.getMessage());
		} finally {
			devPrinter.closeSocket();
			releaseMutexLocks();
		}
	}

	/**
	 * Validates each smart-card entry against the printer's encoders and writes its setting as
	 * soon as that entry passes. If a later entry fails, the settings written for earlier entries
	 * stay in place.
	 */
	@Override
	public void setSmartCardConfiguration(List<SmartCardConfigInfo> argSmartCardConfig) throws SettingsException {

		Error e = new Error("setSmartCardConfiguration");
		
		try {
			lockMutexes();
			connection.open();
			// Null or empty input is rejected with the same code used for the other empty-argument
			// checks.
			if ((argSmartCardConfig == null) || (argSmartCardConfig.size() == 0)) {
				e.ERRSET_DESC(65008, "Argument 'scConfig' must contain at least one entry.");
				throw e;
			}
			// Entries are handled in list order. Two entries for the same side and kind both write
			// the same id, and the later one wins.
			for(SmartCardConfigInfo cfg : argSmartCardConfig) {
				
				// A Contact entry needs a contact encoder. hasContactEncoder is evaluated only for
				// Contact entries because of the short-circuit &&.
				if((cfg.type == SmartCardType.Contact) && !helpers.hasContactEncoder(e)) {
					e.ERRSET_DESC(65013, "Contact encoder/station is not available.");
					throw e;
				}
				 
				// Every type other than None and Contact needs a contactless encoder, and that
				// encoder must match the requested type.
				if((cfg.type != SmartCardType.None) && (cfg.type != SmartCardType.Contact)) {
					
					if(!helpers.hasContactlessEncoder(e)) {
						e.ERRSET_DESC(65013, "No contactless encoders available.");
						throw e;
					}
					
					String type = "";
					switch(cfg.type) {
						case MIFARE:
							type = "MIFARE";
							break;
						case UHF:
							type = "UHF";
							break;
						case FeliCa:
							type = "FeliCa";
							break;
						case Other:
							type = "Other";
							break;
						default:
							break;
					}

					// Capabilities are fetched again for each contactless entry in the list.
					Map<String, String> capabilitiesMap = helpers.getCapabilitiesInfo(e);

					// The comparison ignores case, so a capability reported as "mifare" matches a
					// MIFARE entry. A type not named in the switch leaves type empty and so is
					// compared against an empty string.
					if(!capabilitiesMap.get("internal_encoder.contactless_encoder").equalsIgnoreCase(type)) {
						e.ERRSET_DESC(65008, String.format("Invalid contactless encoder: %s.", type));
						throw e;
					}
				}

				// Contact entries set the side's contact flag to "yes". Every other type, None
				// included, writes its enum name under the side's contactless key.
				if(cfg.type == SmartCardType.Contact) {
					((ZmotifJobControl)jobSettings).setSettingById("smart_card." + cfg.side.toString().toLowerCase(Locale.US) + ".contact", "yes");
				} else {
					((ZmotifJobControl)jobSettings).setSettingById("smart_card." + cfg.side.toString().toLowerCase(Locale.US) + ".contactless", cfg.type.name());
				}
			}
		} catch(Error err) {
			throw new SettingsException(err.getDesc());
		} catch (ConnectionException err) {
			throw new SettingsException(err.getMessage());
		} finally {
			devPrinter.closeSocket();
			releaseMutexLocks();
		}
	}
	
	/**
	 * Resolves a card type given as an index or a name through the helpers and returns the index
	 * the printer assigned, without writing any setting. Callers must already hold the locks and
	 * have the connection open.
	 */
	private int setCardType(String argCardType, Error e)
			throws com.zebra.sdk.common.card.comm.internal.Error {

		// On a ZXP Series 7 the commands are skipped and this value, 2, is returned unchanged.
		int actualType = 2; // default card type
		
		Map<String, String> infoMap = helpers.getDeviceInfo(e);
	
		// The card type commands are skipped on the ZXP Series 7
		if (!(infoMap.get("printer_model").equalsIgnoreCase("ZXP Series 7"))) {

			ZMCBase.Response r = new ZMCBase.Response();
	
			if (jobVariables.cardValues.isEmpty()) {
				
				// We need to get the current list of card types stored on the system
				helpers.getCardTypes(r, e);
				CommandHelperUtil.checkForError(e, r, IGNORE_ALARMS);
			}
			
			// As in the public setCardType, only the first character decides the branch. An empty
			// string fails at charAt(0) before any command is sent.
			if (Character.isDigit(argCardType.charAt(0))) {
				
				// parameter is an index
				int index = Integer.parseInt(argCardType);
				actualType = helpers.setCardType(index, e);
			} else {
				
				// parameter is a card type name
				actualType = helpers.setCardType(argCardType, e);
			}
	
			// Helpers signal failure through e rather than by throwing, so this check is what
			// stops a failed lookup from returning actualType.
			if (e.getID() != 0){
				throw e;
			}
		}
		
		return actualType;
	}

	/**
	 * Reads the three track densities as ints. A non-numeric stored value is rethrown as
	 * SettingsException, like connection and device errors.
	 */
	@Override
	public Map<TrackNumber, Integer> getMagTrackDensity() throws SettingsException {
		
		Error e = new Error("getMagTrackDensity");
		Map<TrackNumber, Integer> map = new HashMap<TrackNumber, Integer>();
		
		try {
			lockMutexes();
			connection.open();
			helpers.throwOnNoMagEncoder(e);
			
			map.put(TrackNumber.Track1, Integer.parseInt(((ZmotifJobControl)jobSettings).getSettingById("mag.track1.density").getValue()));
			map.put(TrackNumber.Track2, Integer.parseInt(((ZmotifJobControl)jobSettings).getSettingById("mag.track2.density").getValue()));
			map.put(TrackNumber.Track3, Integer.parseInt(((ZmotifJobControl)jobSettings).getSettingById("mag.track3.density").getValue()));
		} catch(NumberFormatException nfe) {
			throw new SettingsException(nfe.getMessage());
		} catch(Error err) {
			throw new SettingsException(err.getDesc());
		} catch (ConnectionException err) {
			throw new SettingsException(err.getMessage());
		} finally {
			devPrinter.closeSocket();
			releaseMutexLocks();
		}

		return map;
	}

	/**
	 * Converts each non-null track density into a "mag.trackN.density" entry and writes them in
	 * one batch. Nothing is written when every value is null.
	 */
	@Override
	public void setMagTrackDensity(Map<TrackNumber, Integer> argDensity) throws SettingsException {
		
		Error e = new Error("setMagTrackDensity");
		
		try {
			lockMutexes();
			connection.open();
			helpers.throwOnNoMagEncoder(e);
			// A map holding only null values passes this size check, but it then yields no entries
			// and no write.
			if((argDensity == null) || (argDensity.size() == 0)) {
				e.ERRSET_DESC(65008, "Argument 'density' must contain at least one entry.");
				throw e;
			}
			
			// A HashMap gives no defined order for the batch, unlike the LinkedHashMap in
			// setMagDataFormat.
			Map<String, String> settingsMap = new HashMap<String, String>();
			
			for(Map.Entry<TrackNumber, Integer> entry : argDensity.entrySet())
			{
				buildMagDensity(entry.getKey(), entry.getValue(), settingsMap);
			}
			
			// The size check avoids sending an empty batch when every supplied density was null.
			if(settingsMap.size() > 0) {
				((ZmotifJobControl)jobSettings).setSettingValues(settingsMap);
			}
			
		} catch(Error err) {
			throw new SettingsException(err.getDesc());
		} catch (ConnectionException err) {
			throw new SettingsException(err.getMessage());
		} finally {
			devPrinter.closeSocket();
			releaseMutexLocks();
		}
	}

	/**
	 * Adds one density entry keyed by track name to codeMap. For example, Track2 with 75 puts
	 * "mag.track2.density" mapped to "75".
	 */
	private void buildMagDensity(TrackNumber argTrackNumber, Integer argDensity, Map<String, String> codeMap) {
		
		String trackName = "";
		 
		switch(argTrackNumber) {
			 case Track1: 
				 trackName = "track1";
				 break;
			 case Track2:
				 trackName = "track2";
				 break;
			 case Track3:
				 trackName = "track3";
				 break;
			 default:
				 break;
		 }
		
		// A null density adds nothing, so that track keeps its current value.
		if(argDensity != null) {
			codeMap.put("mag." + trackName + ".density", argDensity.toString());
		} 
	}

	/**
	 * Builds one MagSentinel per track from its format, start and end settings. Each track gets a
	 * new object, so changing one map value does not affect the others.
	 */
	@Override
	public Map<TrackNumber, MagSentinel> getMagSentinelFormat() throws SettingsException {
		
		Error e = new Error("getMagSentinelFormat");
		Map<TrackNumber, MagSentinel> map = new HashMap<TrackNumber, MagSentinel>();
		
		try {
			lockMutexes();
			connection.open();
			helpers.throwOnNoMagEncoder(e);
			
			MagSentinel ms = new MagSentinel();
			Map<String, Setting> settings = ((ZmotifJobControl)jobSettings).getSettings();
			ms.format = DataFormat.valueOf(settings.get("mag.track1.sentinel.format").getValue());
			ms.start = settings.get("mag.track1.sentinel.start").getValue();
			ms.end = settings.get("mag.track1.sentinel.end").getValue();
			map.put(TrackNumber.Track1, ms);
			
			ms = new MagSentinel();
			ms.format = DataFormat.valueOf(settings.get("mag.track2.sentinel.format").getValue());
			ms.start = settings.get("mag.track2.sentinel.start").getValue();
			ms.end = settings.get("mag.track2.sentinel.end").getValue();
			map.put(TrackNumber.Track2, ms);
			

			ms = new MagSentinel();
			ms.format = DataFormat.valueOf(settings.get("mag.track3.sentinel.format").getValue());
			ms.start = settings.get("mag.track3.sentinel.start").getValue();
			ms.end = settings.get("mag.track3.sentinel.end").getValue();
			map.put(TrackNumber.Track3, ms);
		} catch(Error err) {
			throw new SettingsException(err.getDesc());
		} catch (ConnectionException err) {
			throw new SettingsException(err.getMessage());
		} finally {
			devPrinter.closeSocket();
			releaseMutexLocks();
		}
		
		return map;
	}

	/**
	 * Converts each track's sentinel into format, start and end entries and writes them in one
	 * batch. Fields left null or empty are not sent.
	 */
	@Override
	public void setMagSentinelFormat(Map<TrackNumber, MagSentinel> argSentinel) throws SettingsException {
	
		Error e = new Error("setMagSentinelFormat");
		
		try {
			lockMutexes();
			connection.open();
			helpers.throwOnNoMagEncoder(e);
			if((argSentinel == null) || (argSentinel.size() == 0)) {
				e.ERRSET_DESC(65008, "Argument 'sentinel' must contain at least one entry.");
				throw e;
			}
			
			Map<String, String> settingsMap = new HashMap<String, String>();
			
			for(Map.Entry<TrackNumber, MagSentinel> entry : argSentinel.entrySet())
			{
				buildMagSentinelMap(entry.getKey(), entry.getValue(), settingsMap);
			}
			
			if(settingsMap.size() > 0) {
				((ZmotifJobControl)jobSettings).setSettingValues(settingsMap);
			}
			
		} catch(Error err) {
			throw new SettingsException(err.getDesc());
		} catch (ConnectionException err) {
			throw new SettingsException(err.getMessage());
		} finally {
			devPrinter.closeSocket();
			releaseMutexLocks();
		}
	}

	/**
	 * Puts up to three entries for one track into codeMap. For example, Track1 with format set and
	 * start "%" but a null end adds only "mag.track1.sentinel.format" and
	 * "mag.track1.sentinel.start".
	 */
	private void buildMagSentinelMap(TrackNumber argTrackNumber, MagSentinel argSentinel,  Map<String, String> codeMap) {
		
		String trackName = "";
		 
		 switch(argTrackNumber) {
			 case Track1: 
				 trackName = "track1";
				 break;
			 case Track2:
				 trackName = "track2";
				 break;
			 case Track3:
				 trackName = "track3";
				 break;
			 default:
				 break;
		 }
		
		 // A null format is skipped, so the printer keeps its current format for that track.
		 if (argSentinel.format != null) {
			 
			 codeMap.put("mag." + trackName + ".sentinel.format", argSentinel.format.toString());
		 }
		 
		 // Null and empty start strings are both skipped, so an empty string cannot be used to
		 // clear a start sentinel.
		 if((argSentinel.start != null) && (!argSentinel.start.isEmpty())) {
			 
			 codeMap.put("mag." + trackName + ".sentinel.start", argSentinel.start);
		 }
		 
		 if((argSentinel.end != null) && (!argSentinel.end.isEmpty())) {
			 
			 codeMap.put("mag." + trackName + ".sentinel.end", argSentinel.end);
		 }
	}

	/**
	 * Reads the bits-per-character value of each of the three tracks and parses it as an int after
	 * the encoder check.
	 */
	@Override
	public Map<TrackNumber, Integer> getMagBitsPerCharacter() throws SettingsException {
	
		Error e = new Error("getMagBitsPerCharacter");
		Map<TrackNumber, Integer> map = new HashMap<TrackNumber, Integer>();
		
		try {
			lockMutexes();
			connection.open();
			helpers.throwOnNoMagEncoder(e);

			map.put(TrackNumber.Track1, Integer.parseInt((((ZmotifJobControl)jobSettings).getSettingById("mag.track1.bits").getValue())));
			map.put(TrackNumber.Track2, Integer.parseInt((((ZmotifJobControl)jobSettings).getSettingById("mag.track2.bits").getValue())));
			map.put(TrackNumber.Track3, Integer.parseInt((((ZmotifJobControl)jobSettings).getSettingById("mag.track3.bits").getValue())));
		} catch(Error err) {
			throw new SettingsException(err.getDesc());
		} catch (ConnectionException err) {
			throw new SettingsException(err.getMessage());
		} finally {
			devPrinter.closeSocket();
			releaseMutexLocks();
		}

		return map;
	}

	/**
	 * Turns each non-null track value into a "mag.trackN.bits" entry and writes them together.
	 * Nothing is written when every value is null.
	 */
	@Override
	public void setMagBitsPerCharacter(Map<TrackNumber, Integer> argBitsPerChar) throws SettingsException {
	
		Error e = new Error("setMagBitsPerCharacter");
		
		try {
			lockMutexes();
			connection.open();
			helpers.throwOnNoMagEncoder(e);
			
			if((argBitsPerChar == null) || (argBitsPerChar.size() == 0)) {
				e.ERRSET_DESC(65008, "Argument 'bitsPerChar' must contain at least one entry.");
				throw e;
			}
			
			Map<String, String> settingsMap = new HashMap<String, String>();
			
			for(Map.Entry<TrackNumber, Integer> entry : argBitsPerChar.entrySet())
			{
				buildMagBitsPerCharacterMap(entry.getKey(), entry.getValue(), settingsMap);
			}
			
			if(settingsMap.size() > 0) {
				((ZmotifJobControl)jobSettings).setSettingValues(settingsMap);
			}
			
		} catch(Error err) {
			throw new SettingsException(err.getDesc());
		} catch (ConnectionException err) {
			throw new SettingsException(err.getMessage());
		} finally {
			devPrinter.closeSocket();
			releaseMutexLocks();
		}
		
	}
		

			/**
			 * Same track-name mapping as buildMagDensity but with the ".bits" suffix. For example,
			 * Track3 with 5 puts "mag.track3.bits" mapped to "5".
			 */
			private void buildMagBitsPerCharacterMap(TrackNumber argTrackNumber, Integer argBitsPerCharacter, Map<String, String> codeMap) {
				
				String trackName = "";
				 
				 switch(argTrackNumber) {
					 case Track1: 
						 trackName = "track1";
						 break;
					 case Track2:
						 trackName = "track2";
						 break;
					 case Track3:
						 trackName = "track3";
						 break;
					 default:
						 break;
				 }
				
				if(argBitsPerCharacter != null) {
					codeMap.put("mag." + trackName + ".bits", argBitsPerCharacter.toString());
				}
			}

	/**
	 * Converts the stored parity string of each of the three tracks with DataCharParity.valueOf,
	 * so each value must be an exact constant name.
	 */
	@Override
	public Map<TrackNumber, DataCharParity> getMagDataParity() throws SettingsException {
		
		Error e = new Error("getMagDataParity");
		Map<TrackNumber, DataCharParity> map = new HashMap<TrackNumber, DataCharParity>();
		
		try {
			lockMutexes();
			connection.open();
			helpers.throwOnNoMagEncoder(e);
			map.put(TrackNumber.Track1, DataCharParity.valueOf(((ZmotifJobControl)jobSettings).getSettingById("mag.track1.parity").getValue()));
			map.put(TrackNumber.Track2, DataCharParity.valueOf(((ZmotifJobControl)jobSettings).getSettingById("mag.track2.parity").getValue()));
			map.put(TrackNumber.Track3, DataCharParity.valueOf(((ZmotifJobControl)jobSettings).getSettingById("mag.track3.parity").getValue()));
		} catch(Error err) {
			throw new SettingsException(err.getDesc());
		} catch (ConnectionException err) {
			throw new SettingsException(err.getMessage());
		} finally {
			devPrinter.closeSocket();
			releaseMutexLocks();
		}

		return map;
	}

	/**
	 * Turns each non-null track parity into a "mag.trackN.parity" entry and writes them in one
	 * batch after the encoder and argument checks.
	 */
	@Override
	public void setMagDataParity(Map<TrackNumber, DataCharParity> argDataParity) throws SettingsException {
		
		Error e = new Error("setMagDataParity");
		
		try {
			lockMutexes();
			connection.open();
			helpers.throwOnNoMagEncoder(e);
			
			if((argDataParity == null) || (argDataParity.size() == 0)) {
				e.ERRSET_DESC(65008, "Argument 'parity' must contain at least one entry.");
				throw e;
			}
			
			Map<String, String> settingsMap = new HashMap<String, String>();
			
			for(Map.Entry<TrackNumber, DataCharParity> entry : argDataParity.entrySet())
			{
				buildMagDataParityMap(entry.getKey(), entry.getValue(), settingsMap);
			}
			
			if(settingsMap.size() > 0) {
				((ZmotifJobControl)jobSettings).setSettingValues(settingsMap);
			}
			
		} catch(Error err) {
			throw new SettingsException(err.getDesc());
		} catch (ConnectionException err) {
			throw new SettingsException(err.getMessage());
		} finally {
			devPrinter.closeSocket();
			releaseMutexLocks();
		}
	}

	/**
	 * Stores the parity's string form, which getMagDataParity converts back with valueOf. A null
	 * parity adds nothing for that track.
	 */
	private void buildMagDataParityMap(TrackNumber argTrackNumber, DataCharParity argDataParity, Map<String, String> codeMap) {
	
		String trackName = "";
		 
		 switch(argTrackNumber) {
			 case Track1: 
				 trackName = "track1";
				 break;
			 case Track2:
				 trackName = "track2";
				 break;
			 case Track3:
				 trackName = "track3";
				 break;
			 default:
				 break;
		 }
		
		if(argDataParity != null) {
			codeMap.put("mag." + trackName + ".parity", argDataParity.toString());
		}
	}
}
