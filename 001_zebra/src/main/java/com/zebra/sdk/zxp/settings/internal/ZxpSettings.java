/*
 * Gives settings access for a card printer over one connection. Every overridden query or update
 * except processSettingsViaMap takes two named mutex locks, opens the connection, makes sure the
 * cached settings map is loaded, does its work, then closes the printer socket and releases the
 * locks in a finally block. getSettings builds the cache the first time it is needed, and again
 * whenever it is null or empty, by merging a lookup table read from an XML file with data fetched
 * through Helpers. Writes check each value against its cached Setting, then sendConfiguration
 * routes each id by prefix to a Helpers setter and saves on the printer. A failed send, or a
 * failed check in setSettingValues, nulls the cache so the next call reloads it.
 */
package com.zebra.sdk.zxp.settings.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.comm.internal.CardError;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.mutex.internal.MutexLock;
import com.zebra.sdk.common.card.printer.internal.SettingsUtilA;
import com.zebra.sdk.common.card.utilities.internal.FileUtils;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.zxp.comm.internal.Helpers;
import com.zebra.sdk.zxp.comm.internal.ZXPBase;
import com.zebra.sdk.zxp.comm.internal.ZXPPrn;
import com.zebra.sdk.zxp.xml.internal.XmlParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ZxpSettings extends SettingsUtilA {

	private ZXPPrn devPrinter = null;
	private Helpers helpers = null;
	/**
	 * Set by lockMutexes and nulled by releaseMutexLocks, so a second release in a row does
	 * nothing.
	 */
	private MutexLock atomicLock = null;
	private MutexLock symbolicLock = null;

	/**
	 * Table most recently parsed by readSettingsLut; it is the input that getSettings merges into
	 * allSettings.
	 */
	private Map<String, Setting> settingsLut = null;
	/**
	 * Cache of merged settings shared by all methods; null or empty means the next getSettings
	 * call rebuilds it.
	 */
	private Map<String, Setting> allSettings = null;

	private static final String SETTINGS_LUT_FILENAME = "ZxpS3SettingsLut.xml";

	/**
	 * Loads the cache at once, without taking locks or opening the connection itself; any failure
	 * is only printed, so allSettings may stay null and later calls retry the load.
	 */
	public ZxpSettings(Connection connection, ZXPPrn printer, Helpers helpers) throws SettingsException {
		super(connection);

		this.devPrinter = printer;
		this.helpers = helpers;

		try {
			this.allSettings = getSettings (new CardError());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks for the table in three places in order: beside the jar, as a class resource, then in a
	 * resources folder beside the jar. A missing file in the first place falls through, but a
	 * missing file in the third place propagates as an IOException.
	 */
	private Map<String, Setting> readSettingsLut () throws URISyntaxException, IOException
	{
		byte[] data = null;
		String tempData = null;
		String jarPath = FileUtils.getJarFilePath(ZxpSettings.class);
		if (jarPath != null)
		{
			try {
				data = FileUtils.read(jarPath + File.separator + SETTINGS_LUT_FILENAME);
			} catch (FileNotFoundException notBesideJar) {
				data = null;
			}
		}

		// Reached both when no jar path was found and when the file beside the jar was missing.
		if (data == null)
		{
			data = FileUtils.readResourceData(ZxpSettings.class, SETTINGS_LUT_FILENAME);

			if (data == null && jarPath != null)
			{
				data = FileUtils.read(jarPath + File.separator + "resources" + File.separator + SETTINGS_LUT_FILENAME);
			}
		}

		if (data == null)
		{
			throw new IOException("Error reading settings resource file.");
		}

		// The bytes are decoded with the platform default charset before XML parsing.
		tempData = new String(data);
		return XmlParser.buildSettingsLutMap (tempData);
	}

	private void SYMBOLIC_LOCK() throws ConnectionException {
		// This name uses the connection's toString, while the atomic lock uses its simple name, so
		// the two locks have different scopes.
		String mutexFile = "Global_ZXP3-Mutex-" + this.connection.toString();
		this.symbolicLock = new MutexLock(mutexFile);
	}

	private void ATOMIC_OPERATION() throws ConnectionException {
		String mutexFile = "Global_ZXP3-AtomicOperation-" + this.connection.getSimpleConnectionName();
		this.atomicLock = new MutexLock(mutexFile);
	}

	/**
	 * Called inside each public method's try block, so if the second lock fails, the finally block
	 * still releases the first.
	 */
	void lockMutexes() throws ConnectionException {
		SYMBOLIC_LOCK();
		ATOMIC_OPERATION();
	}

	private void releaseMutexLocks() {
		if (null != symbolicLock) {
			symbolicLock.unlock();
			symbolicLock = null;
		}

		if (null != atomicLock) {
			atomicLock.unlock();
			atomicLock = null;
		}
	}

	/**
	 * The finally makes sure the locks are released even when closing the socket throws.
	 */
	private void closeSocketAndRelease() throws ConnectionException {
		try {
			devPrinter.closeSocket();
		} finally {
			releaseMutexLocks();
		}
	}

	/**
	 * A known id returns its flag. An unknown id does not return false but throws "not found"
	 * after the locks are released; that check reads the cached map. A SettingsException from
	 * getSettings skips the catch but still passes through the finally.
	 */
	@Override
	public boolean isSettingWriteOnly(String settingId) throws SettingsException {

		CardError error = new CardError("isSettingWriteOnly");

		int numTries = 0;
		boolean ret = false;

			try {
				lockMutexes();
				connection.open();
				getSettings(error);

				if (allSettings.containsKey(settingId))
				{
					ret = allSettings.get(settingId).isWriteOnly();
				}
				else
				{
					ret = false;
				}
			}
			catch (ConnectionException e) {
				throw new SettingsException(e.getMessage());
			} finally {
				try {
					closeSocketAndRelease();
				} catch (ConnectionException e) {
					throw new SettingsException(e.getMessage());
				}
			}

			// Runs after release, so the throw happens without holding the locks or the socket.
			if (!allSettings.containsKey(settingId))
			{
				throw new SettingsException ("Setting [" + settingId + "] not found.");
			}

		return ret;
	}

	/**
	 * Same flow as isSettingWriteOnly: an unknown id ends in a "not found" exception.
	 */
	@Override
	public boolean isSettingReadOnly(String settingId) throws SettingsException {

		CardError error = new CardError("isSettingReadOnly");

		int numTries = 0;
		boolean ret = false;

			try {
				lockMutexes();
				connection.open();
				getSettings(error);

				if (allSettings.containsKey(settingId))
				{
					ret = allSettings.get(settingId).isReadOnly();
				}
				else
				{
					ret = false;
				}
			}
			catch (ConnectionException e) {
				throw new SettingsException(e.getMessage());
			} finally {
				try {
					closeSocketAndRelease();
				} catch (ConnectionException e) {
					throw new SettingsException(e.getMessage());
				}
			}

			if (!allSettings.containsKey(settingId))
			{
				throw new SettingsException ("Setting [" + settingId + "] not found.");
			}

		return ret;
	}

	/**
	 * getSettingById throws for an unknown id, and every exception, including that one, is
	 * rewrapped as a SettingsException carrying only the message.
	 */
	@Override
	public boolean isSettingValid(String settingId, String value)
			throws SettingsException {

		CardError error = new CardError("isSettingValid");
		boolean ret = false;

			try {
				lockMutexes();
				connection.open();

				Setting setting = getSettingById(settingId, error);
				ret = setting.isValid(value);

			}
			catch (Exception e) {
				throw new SettingsException(e.getMessage());
			} finally {
				try {
					closeSocketAndRelease();
				} catch (ConnectionException e) {
					throw new SettingsException(e.getMessage());
				}
			}

		return ret;
	}

	/**
	 * Unlike the read-only and write-only checks, an unknown id returns an empty string instead of
	 * throwing.
	 */
	@Override
	public String getSettingRange(String settingId) throws SettingsException {

		CardError error = new CardError("getSettingRange");

		String ret = "";

			try {
				lockMutexes();
				connection.open();
				getSettings(error);

				if (allSettings.containsKey(settingId))
				{
					ret = allSettings.get(settingId).getRange();
				}
				else
				{
					ret = "";
				}
			}
			catch (ConnectionException e) {
				throw new SettingsException(e.getMessage());
			} finally {
				try {
					closeSocketAndRelease();
				} catch (ConnectionException e) {
					throw new SettingsException(e.getMessage());
				}
			}

		return ret;
	}

	/**
	 * Results keep the request order, and a repeated id gives one entry. The first id missing from
	 * the cache throws from inside the try; that exception is not a ConnectionException, so it
	 * passes the catch, runs the finally and propagates.
	 */
	@Override
	public Map<String, String> getSettingsValues(List<String> settingsidList)
			throws SettingsException, ConnectionException,
			ZebraIllegalArgumentException {

		CardError error = new CardError("getSettingsValues");

		Map<String, String> settings = new LinkedHashMap<>();

			try {
				lockMutexes();
				connection.open();
				getSettings (error);

				for (String settingId : settingsidList) {
					if (allSettings.containsKey(settingId))
					{
						settings.put (settingId, allSettings.get(settingId).getValue());
					} else {
						throw new SettingsException("Setting " + settingId + " not available from device");
					}
				}
			}
			catch (ConnectionException e) {
				throw new SettingsException(e.getMessage());
			} finally {
				try {
					closeSocketAndRelease();
				} catch (ConnectionException e) {
					throw new SettingsException(e.getMessage());
				}
			}

		return settings;
	}
	
	/**
	 * updateInternalState checks everything before changing the cached value, so a rejected single
	 * value leaves the cache as it was. A failure while sending nulls the cache.
	 */
	@Override
	public void setSetting(String settingId, String value) throws SettingsException {

		CardError error = new CardError("setSetting");

			try {
				lockMutexes();
				connection.open();
				getSettings(error);

				updateInternalState(settingId, value);

				Map<String, String> newSettingsMap = new LinkedHashMap<String, String>();
				newSettingsMap.put(settingId, value);

				// Passes a fresh CardError rather than the one used for loading.
				sendConfiguration(newSettingsMap, new CardError("setSetting"));
			}
			catch (Exception e) {
				throw new SettingsException (e.getMessage());
			} finally {
				try {
					closeSocketAndRelease();
				} catch (ConnectionException e) {
					throw new SettingsException(e.getMessage());
				}
			}

	}

	/**
	 * All checking and sending happen in setSettingValues; this method only adds locking,
	 * connection handling and exception wrapping.
	 */
	@Override
	public void setSettings(Map<String, String> newSettingsMap)
			throws SettingsException {

		CardError error = new CardError("setSettings");

			try {
				lockMutexes();
				connection.open();
				setSettingValues(newSettingsMap, error);
			}
			catch (Exception e) {
				throw new SettingsException (e.getMessage());
			} finally {
				try {
					closeSocketAndRelease();
				} catch (ConnectionException e) {
					throw new SettingsException(e.getMessage());
				}
			}
	}

	/**
	 * Returns the cache map itself, so changes a caller makes to it change what later calls see,
	 * until the cache is nulled and rebuilt.
	 */
	@Override
	public Map<String, Setting> getAllSettings() throws SettingsException {

		CardError error = new CardError("getAllSettings");

			try {
				lockMutexes();
				connection.open();
				getSettings (error);
			}
			catch (ConnectionException e) {
				throw new SettingsException(e.getMessage());
			} finally {
				try {
					closeSocketAndRelease();
				} catch (ConnectionException e) {
					throw new SettingsException(e.getMessage());
				}
			}

		return allSettings;
	}

	/**
	 * Copies just the current value of each cached setting into a new map, in the cache's
	 * iteration order.
	 */
	@Override
	public Map<String, String> getAllSettingValues() throws SettingsException {

		CardError error = new CardError("getAllSettingValues");

		Map<String, String> settingValues = new LinkedHashMap<>();

			try {
				lockMutexes();
				connection.open();
				getSettings (error);

				for (Map.Entry<String, Setting> entry : allSettings.entrySet()) {
					settingValues.put(entry.getKey(), entry.getValue().getValue());
				}
			}
			catch (ConnectionException e) {
				throw new SettingsException(e.getMessage());
			} finally {
				try {
					closeSocketAndRelease();
				} catch (ConnectionException e) {
					throw new SettingsException(e.getMessage());
				}
			}

		return settingValues;
	}

	@Override
	public Set<String> getAvailableSettings() throws SettingsException {

		Set<String> availableSettingsList;
		CardError error = new CardError("getAvailableSettings");

			try {
				lockMutexes();
				connection.open();
				// keySet is a view of the map that getSettings returned; it keeps pointing at that
				// map even if the cache is later nulled.
				availableSettingsList = getSettings(error).keySet();
			}
			catch (Exception e) {
				throw new SettingsException (e.getMessage());
			} finally {
				try {
					closeSocketAndRelease();
				} catch (ConnectionException e) {
					throw new SettingsException(e.getMessage());
				}
			}

		return availableSettingsList;
	}

	/**
	 * An unknown id returns an empty string, as getSettingRange does.
	 */
	@Override
	public String getSettingType(String settingId) throws SettingsException {
		CardError error = new CardError("getSettingType");

		String ret = "";

			try {
				lockMutexes();
				connection.open();
				getSettings (error);

				if (allSettings.containsKey(settingId))
				{
					ret = allSettings.get(settingId).getType();
				}
				else
				{
					ret = "";
				}
			}
			catch (ConnectionException e) {
				throw new SettingsException(e.getMessage());
			} finally {
				try {
					closeSocketAndRelease();
				} catch (ConnectionException e) {
					throw new SettingsException(e.getMessage());
				}
			}

		return ret;
	}

	/**
	 * An unknown id or a write-only setting throws. Unlike the other methods, the finally does not
	 * wrap a ConnectionException from closing, so it leaves this method unwrapped, which the
	 * signature allows.
	 */
	@Override
	public String getSettingValue(String settingId) throws SettingsException,
			ConnectionException, ZebraIllegalArgumentException {
		CardError error = new CardError("getSettingValue");

		String ret = null;

			try {
				lockMutexes();
				connection.open();
				getSettings(error);

				// proceed with getting value.
				Setting setting = getSettingById(settingId, error);
				if (setting.isWriteOnly()) {
					throw new SettingsException("Setting ["+ settingId +"] is write only");
				}

				if (allSettings.containsKey(settingId))
				{
					ret = allSettings.get(settingId).getValue();
				}
				else
				{
					ret = null;
				}
			} catch (Exception e) {
				throw new SettingsException(e.getMessage());
			} finally{
				closeSocketAndRelease();
			}

		return ret;
	}

	/**
	 * An id absent from the cache is ignored here without error, but callers still pass it to
	 * sendConfiguration. A NumberFormatException from the range check becomes its own
	 * SettingsException.
	 */
	private void updateInternalState (String settingId, String value) throws SettingsException
	{
		Setting setting = allSettings.get(settingId);

		if (setting != null) {

			if (setting.isReadOnly()) {
				throw new SettingsException("Setting [" + settingId + "] is read only.");
			}

			try {
				if (!setting.isValid(value)) {
					throw new SettingsException("Setting [" + settingId + "] is not in range [" + setting.getRange() + "]");
				}
			}
			catch (NumberFormatException ex)
			{
				throw new SettingsException("Error in range check for [" + settingId + "] with value [" + value + "]");
			}

			// The value is stored when none is cached, when it differs, or when the setting is
			// write-only. Write-only settings are stored on every write, even if the cached value
			// matches.
			if (setting.getValue() == null || !setting.getValue().equals(value) || setting.isWriteOnly()) {
				setting.setValue(value);

				if (null != allSettings) {
					// The same Setting object is reinserted under its own key after being changed
					// in place.
					allSettings.remove(settingId);
					allSettings.put(settingId, setting);
				}
			}
		}
	}

	/**
	 * Checks every entry before sending any. Example: with {a: valid, b: read-only}, a's cached
	 * value is updated, b throws, and the cache is nulled so the next load drops a's unsent
	 * change. Nothing reaches the printer.
	 */
	protected void setSettingValues (Map<String, String> newSettingsMap, CardError error) throws SettingsException {

		getSettings(error);

		try {
			for (String settingId : newSettingsMap.keySet()) {
				updateInternalState (settingId, newSettingsMap.get(settingId));
			}
		} catch (SettingsException e) {
			allSettings = null;
			throw e;
		}

		sendConfiguration (newSettingsMap, error);
	}

	/**
	 * Takes no locks and does not open the connection, unlike setSetting; it runs the same
	 * check-then-send steps.
	 */
	public void setSettingValue (String settingId, String value, CardError error) throws SettingsException
	{
		getSettings(error);
		updateInternalState (settingId, value);

		Map<String, String> newSettingsMap = new LinkedHashMap<String, String>();
		newSettingsMap.put(settingId, value);

		sendConfiguration (newSettingsMap, error);
	}

	/**
	 * Turns a missing id into a "not found" SettingsException instead of returning null.
	 */
	public Setting getSettingById (String settingId, CardError error) throws SettingsException {

		Setting setting = getSettings(error).get(settingId);

		if (setting == null)
			throw new SettingsException("Setting [" + settingId + "] not found.");

		return setting;
	}

	public Map<String, Setting> getSettings(CardError error) throws SettingsException {

		try {
			// An empty cache is treated like a missing one, so a device that reports no settings
			// is queried again on each call.
			if (this.allSettings == null || this.allSettings.isEmpty()) {
				this.settingsLut = readSettingsLut();

				ZXPBase.Response response = new ZXPBase.Response();

				allSettings = helpers.mergeSettings (settingsLut, response, error);
				// The error check runs after the merge result is assigned, so if it throws,
				// allSettings already holds the merged map.
				Helpers.checkForError(error, response);
			}
		}
		catch (ConnectionException | ZebraCardException ex) {
			// These two keep the original exception as the cause; the URI and IO cases below keep
			// only its message.
			throw new SettingsException(ex.getMessage(), ex);
		}
		catch (URISyntaxException ex)
		{
			throw new SettingsException(ex.getMessage());
		}
		catch (IOException ex)
		{
			throw new SettingsException(ex.getMessage());
		}

		return allSettings;
	}


	/**
	 * The first prefix that matches decides the setter. An id that matches no prefix is skipped
	 * without error, and saveData still runs once after the loop.
	 */
	private void sendConfiguration (Map<String, String> newSettingsMap, CardError error) throws SettingsException {
		try {
			for (String settingId : newSettingsMap.keySet()) {
				if (settingId.startsWith("card")) {
					helpers.setCardParameter(settingId, newSettingsMap.get(settingId));
				}
				else if (settingId.startsWith("imaging_parameters")) {
					helpers.setImagingParameter(settingId, newSettingsMap.get(settingId));
				}
				else if (settingId.startsWith("mech_adjustments")) {
					helpers.setMechAdjustmentParameter(settingId, newSettingsMap.get(settingId));
				}
				else if (settingId.startsWith("lcd")) {
					helpers.setLcdParameter(settingId, newSettingsMap.get(settingId));
				}
				else if (settingId.startsWith("cleaning_thresholds")) {
					helpers.setCleaningParameter (settingId, newSettingsMap.get(settingId));
				}
				else if (settingId.startsWith("mag_start_sentinel_corrections")) {
					helpers.setMagStartSentinelParameter (settingId, newSettingsMap.get(settingId));
				}
			}

			// One save covers every parameter set in the loop.
			devPrinter.saveData(new ZXPBase.Response(), error);
		}
		catch (ConnectionException | ZebraCardException ex) {
			// Nulling the cache forces a reload, since the printer may hold only some of the new
			// values.
			allSettings = null;
			throw new SettingsException(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Returns a new empty map without locking or contacting the device.
	 */
	@Override
	public Map<String, String> processSettingsViaMap(Map<String, String> commandMap)
			throws SettingsException, ConnectionException {
		// Not supported for ZXP3.
		return new HashMap<String, String>();
	}
}
