package com.zebra.sdk.zmotif.settings.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.comm.internal.CardError;
import com.zebra.sdk.common.card.containers.CardTypeInfo;
import com.zebra.sdk.common.card.containers.MagneticEncoderOffsetInfo;
import com.zebra.sdk.common.card.containers.NetworkInfo;
import com.zebra.sdk.common.card.containers.OCPSettings;
import com.zebra.sdk.common.card.containers.ParameterInfo;
import com.zebra.sdk.common.card.containers.WirelessNetworkInfo;
import com.zebra.sdk.common.card.enumerations.CalibrationTable;
import com.zebra.sdk.common.card.enumerations.CapabilitiesType;
import com.zebra.sdk.common.card.enumerations.CleaningPath;
import com.zebra.sdk.common.card.enumerations.CustomCard;
import com.zebra.sdk.common.card.enumerations.ErrorControlLevel;
import com.zebra.sdk.common.card.enumerations.LaminatorOffsetType;
import com.zebra.sdk.common.card.enumerations.OCPLanguage;
import com.zebra.sdk.common.card.enumerations.PanelType;
import com.zebra.sdk.common.card.enumerations.Timeout;
import com.zebra.sdk.common.card.enumerations.TrackNumber;
import com.zebra.sdk.common.card.enumerations.TransferTemperatureType;
import com.zebra.sdk.common.card.enumerations.TransferType;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.mutex.internal.MutexLock;
import com.zebra.sdk.common.card.printer.ZebraCardPrinter;
import com.zebra.sdk.common.card.utilities.internal.Utilities;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.settings.SettingsProvider;
import com.zebra.sdk.zmotif.comm.internal.CommandHelperUtil;
import com.zebra.sdk.zmotif.comm.internal.ZMCBase;
import com.zebra.sdk.zmotif.comm.internal.ZMTPrn;
import com.zebra.sdk.zmotif.common.internal.ZmotifValidatorUtil;
import com.zebra.sdk.zmotif.enumerations.internal.ZMCJobType;
import com.zebra.sdk.zmotif.printer.internal.ZmotifZebraPrinter;
import com.zebra.sdk.zmotif.settings.SettingsHelperUtilZmotif;
import com.zebra.sdk.zmotif.xml.internal.XmlParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Settings helper for ZMotif card printers. Each method that talks to the device takes two named
 * mutexes, opens the connection, and always closes it and releases the mutexes in a finally block.
 * Most setters instead delegate to the printer object.
 */
public class ZmotifSettingsHelperImpl implements SettingsHelperUtilZmotif 
{

	/**
	 * The ZMotif card printer
	 */
	private ZebraCardPrinter printer = null;

	/**
	 * ZMotif connection instance
	 */
	private Connection connection;

	/**
	 * ZMTPrn reference to furnish all ZMCBase calls
	 */
	private ZMTPrn devPrinter = null;

	/**
	 * Reference to helper utility
	 */
	private CommandHelperUtil helpers = null; 

	/**
	 * Reference to settings provider
	 */
	private SettingsProvider settings = null;

	/**
	 * Instance of {@link MutexLock} class 
	 */
	private MutexLock atomic = null;

	/**
	 * Instance of {@link MutexLock} class
	 */
	private MutexLock atomic1 = null;

	/**
	 * Contains flag to ignore alarms
	 */
	private static final boolean IGNORE_ALARMS = true;

	/**
	 * Initializes a new ZmotifSettingsHelperImpl for a ZMotif ZebraCardPrinter
	 * object.
	 * 
	 * @param printer The ZebraCardPrinter object
	 */
	public ZmotifSettingsHelperImpl(ZebraCardPrinter printer) {
		this.printer = printer;

		this.connection = printer.getConnection();
		// The printer must be a ZmotifZebraPrinter; any other ZebraCardPrinter makes this cast
		// throw ClassCastException.
		this.devPrinter = ((ZmotifZebraPrinter)printer).getZmtPrinter();
		this.helpers = ((ZmotifZebraPrinter)printer).getHelpers();
		this.settings = ((ZmotifZebraPrinter) printer).getSettings();
	}

	/**
	 * Function to get mutex for making help class functions atomic operations
	 * 
	 * @throws ConnectionException
	 */
	private void ATOMIC_OPERATION() throws ConnectionException {
		// The mutex name is built from the connection's simple name, so helpers built on the same
		// connection use the same name.
		atomic = new MutexLock("Global_ZXP-AtomicOperation-" + connection.getSimpleConnectionName());
	}

	/**
	 * Function to get mutex
	 * 
	 * @throws ConnectionException
	 */
	private void SYMBOLIC_LOCK() throws ConnectionException {
		// This name is built from connection.toString(), not from the simple name used by
		// ATOMIC_OPERATION.
		atomic1 = new MutexLock("Global_ZXP-Mutex-" + connection.toString());
	}

	/**
	 * Method locks mutexes before communicating with the ZMotif printer
	 * 
	 * @throws ConnectionException
	 */
	private void lockMutexes() throws ConnectionException {
		// The two named mutexes are always taken in this order, and releaseMutexLocks releases
		// atomic1 first. Every caller goes through this method, so the order stays the same across
		// all operations.
		SYMBOLIC_LOCK();
		ATOMIC_OPERATION();
	}

	/**
	 * Method releases the mutexes held for communicating with the ZMotif printer
	 * 
	 * @throws ConnectionException
	 */
	private void releaseMutexLocks() throws ConnectionException {
		// Each lock is released only if it was taken, so this is fine to call from a finally block
		// even when lockMutexes failed partway. For example, if SYMBOLIC_LOCK succeeded but
		// ATOMIC_OPERATION threw, only atomic1 is released. Nulling the fields makes a second call
		// a no-op.
		if (atomic1 != null)
		{
			atomic1.unlock();
			atomic1 = null;
		}

		if (atomic != null)
		{
			atomic.unlock();
			atomic = null;
		}
	}

	/**
	 * Returns the current head resistance value (in ohms). 
	 * @return ParameterInfo object containing the head resistance
	 * @throws ConnectionException When a communications error has occurred.
	 * @throws SettingsException When an error has occurred parsing settings from the printer
	 */
	public ParameterInfo getHeadResistance() throws ConnectionException, SettingsException {
		CardError error =new CardError("getHeadResistance");

		ParameterInfo paramInfo = new ParameterInfo();
		try
		{
			// Locking and opening happen inside the try, so the finally block closes the
			// connection and releases whatever was locked even if locking or opening throws.
			lockMutexes();
			connection.open();
			// The ParameterInfo is filled in place from the setting read through the settings
			// provider.
			Utilities.settingToParameterInfo(paramInfo, ((ZMotifSettings)settings).getSettingById("imaging_parameters.printhead_resistance", error));
		}
		finally
		{
			connection.close();
			releaseMutexLocks();
		}

		return paramInfo;
	}

	/**
	 * Sets the print head resistance value (in ohms).
	 * @param value The desired resistance value.
	 * @throws SettingsException When an error has occurred parsing settings from the printer
	 */
	public void setHeadResistance(int value) throws SettingsException {

		// Setters go through printer.setSetting and do not take this class's mutexes or open the
		// connection here.
		printer.setSetting("imaging_parameters.printhead_resistance", Integer.toString(value));
	}

	/**
	 * Returns the current network settings of the card printer.
	 * @return The NetworkInfo container class object.
	 */
	public NetworkInfo getNetworkParameters() throws SettingsException {

		NetworkInfo networkInfo = new NetworkInfo();

		// Every field is filled from one snapshot of all setting values, fetched once.
		NetworkParametersUtil.populateNetworkInfo(networkInfo, printer.getAllSettingValues());

		return networkInfo;
	}

	/**
	 * Returns the current roller cleaning interval for the specified path.
	 * @param path The cleaning path value.
	 * @return The interval value for the specified cleaning path.
	 * @throws ConnectionException When a communications error has occurred.
	 * @throws SettingsException When an error has occurred parsing settings from the printer
	 */
	public ParameterInfo getCleaningInterval(CleaningPath path) throws ConnectionException, SettingsException {
		CardError error =new CardError("getCleaningInterval");

		ParameterInfo intervalInfo = new ParameterInfo();
		try
		{
			lockMutexes();
			connection.open();

			String setting = CleaningParametersUtil.getCleaningParamKeyName(path);

			// The key depends on the cleaning path, so each path reads its own interval.
			Utilities.settingToParameterInfo(intervalInfo, ((ZMotifSettings)settings).getSettingById(setting, error));
		}
		finally
		{
			connection.close();
			releaseMutexLocks();
		}

		return intervalInfo;
	}

	/**
	 * Sets the interval for roller cleaning for the specified path.
	 * @param path The cleaning path.
	 * @param intervalValue The interval value to set.
	 * @throws SettingsException When an error has occurred parsing settings from the printer
	 */
	public void setCleaningInterval(CleaningPath path, int intervalValue) throws SettingsException {
		String setting = CleaningParametersUtil.getCleaningParamKeyName(path);
		printer.setSetting(setting, Integer.toString(intervalValue));
	}

	/**
	 * Gets the current smart card x offset value.
	 * @return The ParameterInfo container class object for the offset.
	 * @throws ConnectionException When a communications error has occurred.
	 * @throws SettingsException When an error has occurred parsing settings from the printer
	 */
	public ParameterInfo getSmartCardOffset() throws ConnectionException, SettingsException {
		CardError error =new CardError("getSmartCardOffset");

		ParameterInfo smartCardInfo = new ParameterInfo();
		try
		{
			lockMutexes();
			connection.open();
			Utilities.settingToParameterInfo(smartCardInfo, ((ZMotifSettings)settings).getSettingById("mech_adjustments.card_smart_card_x_offset", error));
		}
		finally
		{
			connection.close();
			releaseMutexLocks();
		}

		return smartCardInfo;
	}

	/**
	 * Sets the smart card x offset value.
	 * @param offset The integer offset value.
	 * @throws SettingsException When an error has occurred parsing settings from the printer
	 */
	public void setSmartCardOffset(int offset) throws SettingsException {

		printer.setSetting("mech_adjustments.card_smart_card_x_offset", Integer.toString(offset));
	}

	/**
	 * Gets the current x axis offsets for the magnetic encoder for each track.
	 * @return The MagneticEncoderOffsetInfo container class object for the offsets.
	 * @throws ConnectionException When a communications error has occurred.
	 * @throws SettingsException When an error has occurred parsing settings from the printer
	 * @throws ZebraCardException When a error has occurred.
	 */
	public MagneticEncoderOffsetInfo getMagneticEncoderOffsets() throws ConnectionException, SettingsException, ZebraCardException {
		CardError error =new CardError("getMagneticEncoderOffsets");

		MagneticEncoderOffsetInfo offsets = new MagneticEncoderOffsetInfo();
		// The map is created before the try so the returned object always has a non-null
		// startSentinel. It is then filled for Track1, Track2 and Track3 in that order.
		offsets.startSentinel = new HashMap<TrackNumber, ParameterInfo>();
		try
		{
			lockMutexes();
			connection.open();
			com.zebra.sdk.zmotif.comm.internal.ZMCBase.Response response = new com.zebra.sdk.zmotif.comm.internal.ZMCBase.Response();

			// Stops before any setting is read when no magnetic encoder is present.
			helpers.throwOnNoMagEncoder(error);
			CommandHelperUtil.checkForError(error, response, IGNORE_ALARMS);

			offsets.xOffset = new ParameterInfo();

			Setting setting = ((ZMotifSettings)settings).getSettingById("mech_adjustments.card_mag_x_offset", error);
			Utilities.settingToParameterInfo(offsets.xOffset, setting);

			ParameterInfo track1Info = new ParameterInfo();
			setting = ((ZMotifSettings)settings).getSettingById("mag_start_sentinel_corrections.track1", error);
			offsets.startSentinel.put(TrackNumber.Track1, Utilities.settingToParameterInfo(track1Info, setting));

			ParameterInfo track2Info = new ParameterInfo();
			setting = ((ZMotifSettings)settings).getSettingById("mag_start_sentinel_corrections.track2", error);
			offsets.startSentinel.put(TrackNumber.Track2, Utilities.settingToParameterInfo(track2Info, setting));

			ParameterInfo track3Info = new ParameterInfo();
			setting = ((ZMotifSettings)settings).getSettingById("mag_start_sentinel_corrections.track3", error);
			offsets.startSentinel.put(TrackNumber.Track3, Utilities.settingToParameterInfo(track3Info, setting));
		}
		finally
		{
			connection.close();
			releaseMutexLocks();
		}

		return offsets;
	}

	/**
	 * Call to set the x axis offsets for the magnetic encoder for track 1, 2 and 3.
	 * @param offsets The offsets container class object.
	 * @throws ConnectionException When a communications error has occurred.
	 * @throws SettingsException When an error has occurred parsing settings from the printer
	 * @throws ZebraCardException When a error has occurred.
	 */
	public void setMagneticEncoderOffsets(MagneticEncoderOffsetInfo offsets) throws ConnectionException, SettingsException, ZebraCardException {
		CardError error =new CardError("setMagneticEncoderOffsets");

		try
		{
			lockMutexes();
			connection.open();
			// These argument checks run after locking and opening, so a rejected argument still
			// goes through the finally cleanup.
			if(offsets == null)
				throw new ZebraCardException("Invalid [offsets] value.");

			if(offsets.startSentinel == null)
				throw new ZebraCardException("Invalid [offsets.startSentinel] value.");

			// The session and encoder checks run before any value is written, so a failed check
			// writes nothing.
			helpers.isDeviceInSession(error);
			helpers.throwOnNoMagEncoder(error);
			CommandHelperUtil.checkForError(error, null, IGNORE_ALARMS);


			// All offsets are sent as one map in a single setSettingValues call.
			Map<String,String> parmsMap = MagEncoderParametersUtil.buildMagOffsetsMap (offsets);
			((ZMotifSettings) settings).setSettingValues(parmsMap, error);
		}
		finally
		{
			connection.close();
			releaseMutexLocks();
		}
	}

	/**
	 * Gets the complete configuration currently in the printer.
	 * @return The xml string of the configuration containing all configurable parameters.
	 * @throws ConnectionException When a communications error has occurred.
	 * @throws ZebraCardException When a error has occurred.
	 */
	public  String getConfiguration() throws ConnectionException, ZebraCardException {
		CardError error =new CardError("getConfiguration");

		String strXmlConfig ="";

		try
		{
			lockMutexes();
			connection.open();
			com.zebra.sdk.zmotif.comm.internal.ZMCBase.Response response = new com.zebra.sdk.zmotif.comm.internal.ZMCBase.Response();
			// The buffer holds 80 * 1024 = 81920 bytes. Its length is passed along so the device
			// call knows the limit, and only response.dataLength bytes are turned into text.
			byte[] data = new byte[80 * 1024];
			this.devPrinter.getConfiguration(data, data.length, response, error);
			CommandHelperUtil.checkForError(error, response, IGNORE_ALARMS);
			// This uses the platform default charset, so the decoded text can vary between
			// platforms for bytes outside ASCII.
			strXmlConfig =  new String(data, 0, response.dataLength); 
		}
		finally
		{
			connection.close();
			releaseMutexLocks();
		}

		return strXmlConfig;
	}

	/**
	 * Call to change configured settings of the printer. The settings must be in the format 
	 * produced by the getConfiguration method.
	 * @param strXmlConfig The XML string of the configuration to set (produced by getConfiguration).
	 * @throws ConnectionException When a communications error has occurred.
	 * @throws SettingsException When an error has occurred parsing settings from the printer
	 * @throws ZebraCardException When a error has occurred.
	 */
	public void setConfiguration(String strXmlConfig) throws ConnectionException, SettingsException, ZebraCardException { 
		CardError error =new CardError("setConfiguration"); 

		try
		{
			lockMutexes();
			connection.open();
			helpers.isDeviceInSession(error); 

			// A null or empty configuration is rejected before the XML is parsed.
			if(strXmlConfig == null || strXmlConfig.isEmpty())
				throw new SettingsException("Invalid [xmlConfiguration] value.");

			// An IOException from parsing is rethrown below as a SettingsException, keeping the
			// cause.
			Map<String,Setting> parmsMap = XmlParser.buildSettingsMap(strXmlConfig); 
			((ZMotifSettings) settings).setSettings(parmsMap, error); 
		}
		catch (IOException e) 
		{
			throw new SettingsException(e.getLocalizedMessage(), e);
		}
		finally
		{
			connection.close();
			releaseMutexLocks();
		}
	}

	/**
	 * Call to set network settings of the card printer.
	 * @param network The NetworkInfo container class object.
	 * @throws SettingsException When an error has occurred parsing settings from the printer
	 * @throws ZebraCardException When a error has occurred.
	 */
	public void setNetworkParameters(NetworkInfo network) throws SettingsException, ZebraCardException {
		// Null is rejected with code 65008 before any settings map is built, so nothing is
		// written.
		if (network == null)
			throw new ZebraCardException(65008,"Invalid [netInfo] value.");

		Map<String,String> settingsMap = NetworkParametersUtil.buildNetworkParametersMap(network);
		printer.setSettings(settingsMap); 
	}

	/**
	 * Gets the current wireless network settings of the card printer.
	 * @return The WirelessNetworkInfo container class object.
	 * @throws SettingsException 
	 */
	public WirelessNetworkInfo getWirelessParameters() throws SettingsException {
		WirelessNetworkInfo wirelessNetworkInfo = new WirelessNetworkInfo();
		// Every field is filled from a single getAllSettingValues snapshot.
		WirelessParametersUtil.populateWirelessNetworkInfo(wirelessNetworkInfo, printer.getAllSettingValues());

		return wirelessNetworkInfo;
	}

	/**
	 * Sets current wireless network settings of the card printer.
	 * @param wirelessInfo The WirelessNetworkInfo container class object.
	 * @throws SettingsException When an error has occurred parsing settings from the printer
	 * @throws ZebraCardException When a error has occurred.
	 */
	public void setWirelessParameters(WirelessNetworkInfo wirelessInfo) throws SettingsException, ZebraCardException {
		// Null is rejected first, and validation runs before the map is built, so an invalid
		// object writes nothing.
		if (wirelessInfo == null)
			throw new ZebraCardException(65008,"Invalid [netInfo] value.");

		ZmotifValidatorUtil.validateWirelessParameters(wirelessInfo);

		Map<String,String> settingsMap = WirelessParametersUtil.buildWirelessParametersMap(wirelessInfo);
		printer.setSettings(settingsMap); 
	}

	/**
	 * Returns the current power level for the specified panel.
	 * @param panel The panel type.
	 * @return The ParameterInfo container class object for panel's power level.
	 * @throws ConnectionException When a communications error has occurred.
	 * @throws SettingsException When an error has occurred parsing settings from the printer
	 */
	public ParameterInfo getPanelPowerLevel(PanelType panel) throws ConnectionException, SettingsException {
		CardError error =new CardError("getPanelPowerLevel");

		ParameterInfo panelInfo = new ParameterInfo();
		try
		{
			lockMutexes();
			connection.open();
			String setting = PanelParametersUtil.getPanelPowerLevelKey(panel);
			Utilities.settingToParameterInfo(panelInfo, ((ZMotifSettings)settings).getSettingById(setting, error));
		}
		finally
		{
			connection.close();
			releaseMutexLocks();
		}

		return panelInfo;
	}

	/**
	 * Sets the power level for the specified panel.
	 * @param panel The panel type.
	 * @param powerLevelValue The power level value to set.
	 * @throws SettingsException When an error has occurred parsing settings from the printer
	 */
	public void setPanelPowerLevel(PanelType panel, byte powerLevelValue) throws SettingsException {
		String setting = PanelParametersUtil.getPanelPowerLevelKey(panel);
		// A byte covers -128 to 127 and is written in decimal; for example, -5 becomes "-5".
		printer.setSetting(setting, Byte.toString(powerLevelValue));
	}

	/**
	 * Returns the current OCP language and LCD Contrast settings.
	 * @return The OCPSettings container class object with the OCP language and LCD contrast.
	 * @throws ConnectionException When a communications error has occurred.
	 * @throws SettingsException When an error has occurred parsing settings from the printer
	 */
	public OCPSettings getOCPParameters() throws ConnectionException, SettingsException {
		CardError error =new CardError("getOCPParameters");

		OCPSettings ocpSettings = new OCPSettings();
		try
		{
			lockMutexes();
			connection.open();
			Setting setting = ((ZMotifSettings)settings).getSettingById("lcd_contrast", error);
			// The field is replaced with the object returned by settingToParameterInfo.
			ocpSettings.contrast  = Utilities.settingToParameterInfo(ocpSettings.contrast, setting);
			String ocpLangString = ((ZMotifSettings)settings).getSettingById("ocp_language.name",error).getValue();
			// valueOf needs the printer's value to match an OCPLanguage constant name exactly.
			ocpSettings.language = OCPLanguage.valueOf(ocpLangString);
		}
		catch(NumberFormatException exception)
		{
			throw new SettingsException(exception.getLocalizedMessage(),exception);
		}
		finally
		{
			connection.close();
			releaseMutexLocks();
		}

		return ocpSettings;
	}

	/**
	 * Sets OCP language and/or LCD Contrast settings.
	 * @param ocpSettings The OCPSettings container class object to set.
	 * @throws SettingsException When an error has occurred parsing settings from the printer
	 * @throws ZebraCardException When a error has occurred.
	 */
	public void setOCPParameters(OCPSettings ocpSettings) throws SettingsException, ZebraCardException {
		// Null is rejected with code 65008 before any setting is built or sent.
		if (ocpSettings == null)
			throw new ZebraCardException(65008,"Invalid [ocpParams] value.");

		Map<String,String> settingsMap = OcpParametersUtil.buildOcpParametersMap(ocpSettings);
		printer.setSettings(settingsMap); 
	}

	/**
	 * Returns the current transfer temperature offset value for the specified mode.
	 * @param mode The mode to get the offset value for.
	 * @return The ParameterInfo data for the mode value. 
	 * @throws ConnectionException When a communications error has occurred.
	 * @throws SettingsException When an error has occurred parsing settings from the printer
	 */
	public ParameterInfo getTransferTemperatureOffset(TransferTemperatureType mode) throws ConnectionException, SettingsException { 
		CardError error =new CardError("getTransferTemperatureOffset");

		ParameterInfo tempInfo = new ParameterInfo();

		try
		{
			lockMutexes();
			connection.open();
			// The key depends on the mode, so each mode has its own offset.
			String setting = TransferParametersUtil.getTransferTemperatureOffsetKey(mode);
			Utilities.settingToParameterInfo(tempInfo, ((ZMotifSettings)settings).getSettingById(setting, error));
		}
		finally
		{
			connection.close();
			releaseMutexLocks();
		}

		return tempInfo;
	}

	/**
	 * Sets the transfer temperature offset value for the specified mode.
	 * @param mode The mode.
	 * @param offset The desired offset.
	 * @throws SettingsException When an error has occurred parsing settings from the printer
	 */
	public void setTransferTemperatureOffset(TransferTemperatureType mode, int offset) throws SettingsException { 
		String setting = TransferParametersUtil.getTransferTemperatureOffsetKey(mode);
		printer.setSetting(setting, Integer.toString(offset));
	}

	/**
	 * Retrieves the custom card configuration of the custom card designated by the supplied custom card type value.
	 * @param customCardType The custom card type enumeration value of the custom card whose settings should be retrieved. 
	 * The type value must be either CustomCard.Custom1 or CustomCard.Custom2.
	 * @return A CardTypeInfo container object representing the current configuration of the custom card designated
	 * by the supplied type value.
	 * @throws SettingsException 
	 */
	public CardTypeInfo getCustomCardConfiguration(CustomCard customCardType) throws SettingsException { 

		Map<String, Setting> settingsMap = ((ZMotifSettings)settings).getAllSettings();
		String prefix = null;
		// Only Custom1 and Custom2 set a prefix; any other constant leaves it null. A null
		// customCardType makes the switch throw NullPointerException.
		switch(customCardType)
		{
		case Custom1:
			prefix = "cards.card[1].";
			break;
		case Custom2:
			prefix = "cards.card[2].";
			break;
		}
		return CustomCardUtil.populateCustomCardInfo(settingsMap, prefix);
	}

	/**
	 * Sets the custom card configuration of the card described by the supplied CardTypeInfo container object.
	 * @param cardInfo The CardTypeInfo object representing the custom card configuration.  
	 * The type member value must be either CustomCard.Custom1 or CustomCard.Custom2.
	 * @throws SettingsException 
	 * @throws ZebraCardException 
	 */
	public void setCustomCardConfiguration(CardTypeInfo cardInfo) throws SettingsException, ZebraCardException { 
		// Null is rejected before cardInfo.type is read.
		if (cardInfo == null)
			throw new ZebraCardException("Invalid [cardInfo] value.");

		String prefix = null;
		// Type byte 0 selects "cards.card[1]." and byte 1 selects "cards.card[2].". Any other
		// value leaves prefix null, and it is passed on as is.
		if(cardInfo.type.byteValue() == 0)
			prefix = "cards.card[1].";
		else if(cardInfo.type.byteValue() == 1)
			prefix = "cards.card[2].";

		Map<String, String> settingsMap = CustomCardUtil.buildCustomCardSettingsMap(prefix, cardInfo);
		// Nothing is sent to the printer when the builder returns null or an empty map.
		if(settingsMap != null && settingsMap.size() > 0)
			printer.setSettings(settingsMap);
	}

	/**
	 * Returns the current communications error control level.
	 * @return The error control level value.
	 * @throws ConnectionException When a communications error has occurred.
	 * @throws SettingsException When an error has occurred parsing settings from the printer
	 */
	public ErrorControlLevel getErrorControlLevel() throws ConnectionException, SettingsException { 
		ErrorControlLevel errorLevel;
		try 
		{
			// An unrecognised value from the printer is rethrown as SettingsException, keeping the
			// cause.
			errorLevel = ErrorControlLevel.fromString(printer.getSettingValue("error_control"));
		} 
		catch (ZebraIllegalArgumentException exception) 
		{
			throw new SettingsException(exception.getLocalizedMessage(), exception);
		}
		return errorLevel;
	}

	/**
	 * Sets the communications error control level.
	 * @param errorControlLevel The error control level to set.
	 * @throws SettingsException When an error has occurred parsing settings from the printer
	 */
	public void setErrorControlLevel(ErrorControlLevel errorControlLevel) throws SettingsException { 

		// A null level makes getValue throw NullPointerException before anything is sent.
		printer.setSetting("error_control", errorControlLevel.getValue());
	}

	/**
	 * Returns the current standby timeout
	 * @return The timeout for the printer.
	 * @throws ConnectionException When a communications error has occurred.
	 * @throws SettingsException When an error has occurred parsing settings from the printer
	 */
	public Timeout getStandbyTimeout() throws ConnectionException, SettingsException {
		Timeout timeout;
		try 
		{
			// An unrecognised timeout string is rethrown as SettingsException, keeping the cause.
			timeout = Timeout.fromString(printer.getSettingValue("standby_timeout"));
		} 
		catch (ZebraIllegalArgumentException exception) 
		{
			throw new SettingsException(exception.getLocalizedMessage(), exception);
		}
		return timeout;
	}

	/**
	 * Sets the printer standby timeout, the time the printer will wait before putting the printer into standby.
	 * @param timeout The timeout for the printer.
	 * @throws SettingsException When an error has occurred parsing settings from the printer
	 */
	public void setStandbyTimeout(Timeout timeout) throws SettingsException { 

		// A null timeout makes getValue throw NullPointerException before anything is sent.
		printer.setSetting("standby_timeout", timeout.getValue());		
	}

	/**
	 * Returns information showing the capabilities of the specified printer component.
	 * @param type The type of capability.
	 * @return A string describing the supported capabilities in the specified area
	 * @throws ConnectionException When a communications error has occurred.
	 * @throws ZebraCardException When a error has occurred.
	 */
	public String getCapabilities(CapabilitiesType type) throws ConnectionException, ZebraCardException {
		CardError error =new CardError("getCapabilities");

		String capabilities ="";

		try
		{
			lockMutexes();
			connection.open();
			byte[] data = new byte[80 * 1024];
			com.zebra.sdk.zmotif.comm.internal.ZMCBase.Response response = new com.zebra.sdk.zmotif.comm.internal.ZMCBase.Response();
			this.devPrinter.getCapabilities(type.getValue(), data, data.length, response, error);
			CommandHelperUtil.checkForError(error, response, IGNORE_ALARMS);
			// Only response.dataLength bytes of the 81920-byte buffer are decoded, using the
			// platform default charset.
			capabilities =  new String(data, 0, response.dataLength);
		}
		finally
		{
			connection.close();
			releaseMutexLocks();
		}

		return capabilities;
	}

	/**
	 * Sets the cleaning pre warning threshold.
	 * @param threshold The cleaning reminder value.
	 * @throws SettingsException When an error has occurred parsing settings from the printer
	 */
	public void setCleanWarningThreshold(int threshold) throws  SettingsException { 
		printer.setSetting("cleaning_thresholds.pre_warning", Integer.toString(threshold));
	}

	/**
	 * Returns the current cleaning pre warning threshold.
	 * @return The ParameterInfo container class object for the current cleaning reminder value.
	 * @throws ConnectionException When a communications error has occurred.
	 * @throws SettingsException When an error has occurred parsing settings from the printer
	 */
	public ParameterInfo getCleanWarningThreshold() throws ConnectionException, SettingsException { 
		CardError error =new CardError("getCleanWarningThreshold");
		try
		{
			lockMutexes();
			connection.open();
			// The return happens inside the try, and the finally block still closes the connection
			// and releases the locks before the caller gets the value.
			return Utilities.settingToParameterInfo(((ZMotifSettings)settings).getSettingById("cleaning_thresholds.pre_warning", error));
		}
		finally
		{
			connection.close();
			releaseMutexLocks();
		}
	}

	/**
	 * Sets the active calibration LUT table.
	 * @param calibrationTable The active calibration LUT table.
	 * @throws SettingsException When an error has occurred parsing settings from the printer
	 */
	public void setActiveLUTTable(CalibrationTable calibrationTable) throws  SettingsException { 
		// The table's integer value is written as decimal text, the same form getActiveLUTTable
		// parses back.
		printer.setSetting("cal_luts.active_lut", Integer.toString(calibrationTable.getValue()));
	}

	/**
	 * Returns the current active calibration LUT table.
	 * @return the current active LUT table.
	 * @throws ConnectionException When a communications error has occurred.
	 * @throws SettingsException When an error has occurred parsing settings from the printer
	 */
	public  CalibrationTable getActiveLUTTable() throws ConnectionException, SettingsException { 
		try 
		{
			// A non-numeric value fails in parseInt, and a number with no matching table fails in
			// fromInteger; both are rethrown as SettingsException.
			return CalibrationTable.fromInteger(Integer.parseInt(printer.getSettingValue("cal_luts.active_lut")));
		} 
		catch (NumberFormatException exception) 
		{
			throw new SettingsException(exception.getLocalizedMessage(), exception);
		}
		catch (ZebraIllegalArgumentException exception) 
		{
			throw new SettingsException(exception.getLocalizedMessage(), exception);
		}
	}

	/**
	 * Loads the calibration table data into the printer.
	 * @param xmlCalibrationData Calibration table data as an xml string.
	 * @throws ConnectionException When a communications error has occurred.
	 * @throws ZebraCardException When a error has occurred.
	 */
	public void loadCalibrationTableData(String xmlCalibrationData) throws ConnectionException, ZebraCardException { 
		CardError error =new CardError("loadCalibrationTableData");

		try
		{
			lockMutexes();
			connection.open();
			// A null or empty payload is rejected before any device call.
			if(xmlCalibrationData == null || xmlCalibrationData.isEmpty())
				throw new ZebraCardException(65008,"Invalid [xmlCalibrationData] value.");

			ZMCBase.Response mResponse = new ZMCBase.Response();

			// The device state is checked before the job is sent and checked again after it, so an
			// error reported by either step throws.
			helpers.isDeviceInSession(error);

			// throws if the printer reports an error
			CommandHelperUtil.checkForError(error, mResponse, IGNORE_ALARMS);

			// The length argument is the character count, which matches the byte count only
			// because ISO-8859-1 encodes every character as exactly one byte. For example, a
			// 1200-character string gives a 1200-byte job. Changing the charset to a multi-byte
			// one would make these two values disagree.
			this.devPrinter.sendJob((xmlCalibrationData.length()), ZMCJobType.zZMCCalibrationTable, xmlCalibrationData.getBytes("ISO-8859-1"), error);

			CommandHelperUtil.checkForError(error, mResponse, IGNORE_ALARMS);
		}
		catch(UnsupportedEncodingException ex)
		{
			// Every Java platform must support ISO-8859-1, so this catch is not expected to run;
			// it only satisfies the checked exception of getBytes.
			throw new ZebraCardException(ex.getLocalizedMessage(), ex);
		}
		finally
		{
			connection.close();
			releaseMutexLocks();
		}
	}

	/**
	 * Retrieves the calibration table data from the printer.
	 * @param calTable The calibration table type to read.
	 * @return Calibration table data as an xml string.
	 * @throws ConnectionException When a communications error has occurred.
	 * @throws ZebraCardException When a error has occurred.
	 */
	public String getCalibrationTableData(CalibrationTable calTable) throws ConnectionException, ZebraCardException { 
		CardError error =new CardError("getCalibrationTableData");

		String result = "";

		try
		{
			lockMutexes();
			connection.open();
			ZMCBase.Response mResponse = new ZMCBase.Response();
			// The calibration data comes back as a string, and the device is checked for errors
			// right after the read.
			result = helpers.getCalibrationLutData(calTable, mResponse, error);
			CommandHelperUtil.checkForError(error, mResponse, IGNORE_ALARMS);
		}
		finally
		{
			connection.close();
			releaseMutexLocks();
		}

		return result;
	}

	/**
	 * Returns the current calibration LUT table names.
	 * @return current LUT table names with the reference CalibrationTable as key value.
	 * @throws ConnectionException When a communications error has occurred.
	 * @throws SettingsException When an error has occurred parsing settings from the printer
	 */
	public Map<CalibrationTable, String> getCalibrationTableNames() throws ConnectionException, SettingsException { 
		// LinkedHashMap keeps insertion order, so callers iterate LUT1Default, LUT1Installed,
		// LUT2Default, LUT2Installed.
		Map<CalibrationTable, String> calibrationTableMap = new LinkedHashMap<CalibrationTable, String>();
		try 
		{
			calibrationTableMap.put(CalibrationTable.LUT1Default, printer.getSettingValue("cal_luts.cal_lut[1].default_name"));
			calibrationTableMap.put(CalibrationTable.LUT1Installed, printer.getSettingValue("cal_luts.cal_lut[1].current_name"));
			calibrationTableMap.put(CalibrationTable.LUT2Default, printer.getSettingValue("cal_luts.cal_lut[2].default_name"));
			calibrationTableMap.put(CalibrationTable.LUT2Installed, printer.getSettingValue("cal_luts.cal_lut[2].current_name"));
		} 
		catch (ZebraIllegalArgumentException exception) 
		{
			throw new SettingsException(exception.getLocalizedMessage(), exception);
		}
		return calibrationTableMap;
	}

	/**
	 * Returns the image transfer type supported by the printer.
	 * @return The image transfer type supported by the printer.
	 * @throws ConnectionException When a communications error has occurred.
	 * @throws SettingsException When an error has occurred parsing settings from the printer
	 */
	public  TransferType getImageTransferType() throws ConnectionException, SettingsException { 
		try {
			// An unrecognised transfer type is rethrown as SettingsException; only the message is
			// carried over.
			return TransferType.fromString(printer.getSettingValue("transfer_settings.transfer_type"));
		} catch (ZebraIllegalArgumentException e) {
			throw new SettingsException(e.getLocalizedMessage());
		} 

	}

	/**
	 * Retrieves the laminator offset value for the specified type.
	 * @param type The laminator offset type.
	 * @return The ParameterInfo container class object for the offset value.
	 * @throws ConnectionException When a communications error has occurred.
	 * @throws SettingsException When an error has occurred parsing settings from the printer
	 */
	public  ParameterInfo getLaminatorOffset(LaminatorOffsetType type) throws ConnectionException, SettingsException { 
		CardError error =new CardError("getLaminatorOffset");

		ParameterInfo laminatorInfo = new ParameterInfo();

		try
		{
			lockMutexes();
			connection.open();
			String setting = LaminatorParametersUtil.getLaminatorOffsetKey(type);
			// Any NumberFormatException raised while reading is rethrown as SettingsException.
			Utilities.settingToParameterInfo(laminatorInfo, ((ZMotifSettings)settings).getSettingById(setting, error));
		}
		catch(NumberFormatException exception)
		{
			throw new SettingsException(exception.getLocalizedMessage(),exception);
		}
		finally
		{
			connection.close();
			releaseMutexLocks();
		}

		return laminatorInfo;
	}

	/**
	 * Sets the laminator offset value for the specified type.
	 * @param laminatorOffset The type to set the offset value for.
	 * @param offsetValue The offset value to set.
	 * @throws SettingsException When an error has occurred parsing settings from the printer
	 */
	public void setLaminatorOffset(LaminatorOffsetType laminatorOffset, int offsetValue) throws  SettingsException { 
		String setting = LaminatorParametersUtil.getLaminatorOffsetKey(laminatorOffset);
		printer.setSetting(setting, Integer.toString(offsetValue));
	}

}
