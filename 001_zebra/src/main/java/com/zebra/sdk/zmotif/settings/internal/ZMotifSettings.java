package com.zebra.sdk.zmotif.settings.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.comm.internal.Error;
import com.zebra.sdk.common.card.mutex.internal.MutexLock;
import com.zebra.sdk.common.card.printer.internal.SettingsUtilA;
import com.zebra.sdk.common.card.utilities.internal.FileUtils;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.zmotif.comm.internal.CommandHelperUtil;
import com.zebra.sdk.zmotif.comm.internal.ZMCBase;
import com.zebra.sdk.zmotif.comm.internal.ZMTPrn;
import com.zebra.sdk.zmotif.xml.internal.XmlBuilder;
import com.zebra.sdk.zmotif.xml.internal.XmlParser;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * ZMotif settings class reads the settings lookup table file and gets all the
 * device printer settings. This class also sets the settings and provides the
 * settings validations.
 * 
 *
 * @see SettingsUtil
 * @see CommandHelperUtil
 */
public class ZMotifSettings extends SettingsUtilA
{

	/** The _printer. */
	private ZMTPrn devPrinter = null;

	/** The _helpers. */
	private CommandHelperUtil helpers = null;

	/** The atomic operation lock. */
	private MutexLock atomic = null;

	/**
	 * Holds the symbolic lock from SYMBOLIC_LOCK. It is released before atomic.
	 */
	private MutexLock atomic1 = null;

	/** The allSettings. */
	private Map<String, Setting> allSettings = null;

	/** The settingsLut. */
	private Map<String, Setting> settingsLut = null;

	/** Do not try and set alarms. */
	private static final boolean IGNORE_ALARMS = true;

	/** The Constant _settings_lut_filename. */
	private static final String SETTINGS_LUT_FILENAME = "ZxpZmotifSettingsLut.xml";

	/**
	 * Instantiates a new z motif settings.
	 *
	 * @param connection the connection
	 * @param printer    the printer
	 * @param helpers    the helpers
	 */
	public ZMotifSettings(Connection connection, ZMTPrn printer, CommandHelperUtil helpers) {
		super(connection);
		devPrinter = printer;
		this.helpers = helpers;
		// A failure to read the lookup table is only printed, so construction still succeeds with
		// settingsLut left null.
		try
		{
			settingsLut = readSettingsLut();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reads the settings lookup table file.
	 * 
	 * @return the map
	 * @throws IOException
	 * @throws URISyntaxException
	 */
	private Map<String, Setting> readSettingsLut() throws URISyntaxException, IOException
	{
		// Lookup order is the file beside the jar, then the bundled resource, then resources/
		// beside the jar. The first non-null read wins and all three null throws.
		byte[] byteArray = null;

		String filePath = FileUtils.getJarFilePath(ZMotifSettings.class);
		if (filePath != null)
		{
			// if inside check for external file first
			byteArray = FileUtils.read(filePath + File.separator + SETTINGS_LUT_FILENAME);
		}

		if (byteArray == null)
		{
			// read resource file
			byteArray = FileUtils.readResourceData(ZMotifSettings.class, SETTINGS_LUT_FILENAME);

			if (byteArray == null && filePath != null)
			{
				// if inside check for external resources file
				byteArray = FileUtils
						.read(filePath + File.separator + "resources" + File.separator + SETTINGS_LUT_FILENAME);
			}
		}

		if (byteArray == null)
		{
			throw new IOException("Error reading settings resource file.");
		}

		// Decoded with the platform default charset.
		String stringData = new String(byteArray);

		return XmlParser.buildSettingsLutMap(stringData);
	}

	/**
	 * _atomic_operation - Drop an atomic operation.
	 *
	 * @throws Error the error
	 */
	private void ATOMIC_OPERATION() throws Error {
		// The lock name embeds the connection's simple name, so the name is per connection rather
		// than per instance.
		atomic = new MutexLock("Global_ZXP-AtomicOperation-" + connection.getSimpleConnectionName());
	}

	/**
	 * _symbolic_lock() - Drop a symbolic lock referring to the global printer
	 * comm connection.
	 *
	 * @throws Error the error
	 */
	private void SYMBOLIC_LOCK() throws Error {
		atomic1 = new MutexLock("Global_ZXP-Mutex-" + connection.toString());
	}

	/**
	 * _lock_mutexes() - Lock the symbolic references to the atomic and global
	 * printer comm connections.
	 * 
	 * @throws Error
	 */
	private void lockMutexes() throws Error {
		// The symbolic lock is taken before the atomic one. Every caller must pair this with
		// releaseMutexLocks in a finally block, because the fields are overwritten on each call.
		SYMBOLIC_LOCK();
		ATOMIC_OPERATION();
	}

	/**
	 * Releases the settings mutex locks
	 */
	private void releaseMutexLocks()
	{
		// The null checks and resets make a repeat release harmless. They also cover a lockMutexes
		// that threw after only the first lock.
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

	/*
	 * (non-Javadoc)
	 * @see com.zebra.sdk.settings.SettingsUtil#getAvailableSettings()
	 */
	@Override
	public Set<String> getAvailableSettings() throws SettingsException
	{
		Error error = new Error("getAvailableSettings");

		try
		{
			lockMutexes();

			// The connection is opened per call and closed through devPrinter.closeSocket in
			// finally.
			connection.open();

			Map<String, Setting> settings = getSettings(error);
			// A copy of the keys is returned, so later changes to the cached map do not affect it.
			return new LinkedHashSet<String>(settings.keySet());

		} catch (Error err)
		{
			throw new SettingsException(err.getDesc());
		} catch (Exception e)
		{
			throw new SettingsException(e.getMessage());
		} finally
		{
			devPrinter.closeSocket();

			releaseMutexLocks();
		}

	}

	/*
	 * (non-Javadoc)
	 * @see com.zebra.sdk.settings.SettingsUtil#getSettingValue(java.lang.String)
	 */
	@Override
	public String getSettingValue(String settingName) throws SettingsException, ConnectionException, ZebraIllegalArgumentException
	{
		Error error = new Error("getSettingValue");
		String value = null;

		try
		{
			lockMutexes();

			connection.open();

			// Fills the allSettings cache; the printer is queried only when the cache is null or
			// empty.
			getSettings(error);

			Setting setting = getSettingById(settingName, error);
			// Unknown names already threw inside getSettingById; here write-only settings are
			// refused.
			if (setting.isWriteOnly()) {
				throw new SettingsException("Setting [" + settingName + "] is write only");
			}

			if (allSettings.containsKey(settingName)) {
				value = allSettings.get(settingName).getValue();
			}
		} catch (Error err)
		{
			throw new SettingsException(err.getDesc());
		} catch (Exception e)
		{
			throw new SettingsException(e.getMessage());
		} finally
		{
			devPrinter.closeSocket();

			releaseMutexLocks();
		}

		return value;
	}

	/*
	 * (non-Javadoc)
	 * @see com.zebra.sdk.settings.SettingsUtil#getSettingsValues(java.util.List)
	 */
	@Override
	public Map<String, String> getSettingsValues(List<String> settingsMap) throws SettingsException, ConnectionException, ZebraIllegalArgumentException
	{
		Error error = new Error("getSettingsValues");

		Map<String, String> map = new LinkedHashMap<String, String>();

		try
		{
			lockMutexes();

			connection.open();

			getSettings(error);

			// The first unavailable name aborts the whole call, so no partial map is returned.
			for (String setting : settingsMap)
			{
				if (allSettings.containsKey(setting))
				{
					map.put(setting, allSettings.get(setting).getValue());
				}
				else
				{
					throw new SettingsException("Setting " + setting + " not available from device");
				}
			}
		} catch (Error err)
		{
			throw new SettingsException(err.getDesc());
		} finally
		{
			devPrinter.closeSocket();

			releaseMutexLocks();
		}

		return map;
	}

	/**
	 * Gets the all settings from the printer.
	 *
	 * @return the all settings
	 * @throws SettingsException the settings exception
	 * @see SettingsUtil#getAllSettings()
	 */
	@Override
	public Map<String, Setting> getAllSettings() throws SettingsException
	{
		Error e = new Error("getAllSettings");

		try
		{
			lockMutexes();

			connection.open();

			getSettings(e);

		} catch (Error err)
		{
			throw new SettingsException(err.getMessage());

		} catch (ConnectionException ce)
		{
			throw new SettingsException(ce.getMessage());
		} finally
		{
			devPrinter.closeSocket();

			releaseMutexLocks();
		}

		return new LinkedHashMap<String, Setting>(allSettings);
	}

	/*
	 * (non-Javadoc)
	 * @see com.zebra.sdk.settings.SettingsUtil#getAllSettingValues()
	 */
	@Override
	public Map<String, String> getAllSettingValues() throws SettingsException
	{
		Error error = new Error("getAllSettingValues");

		Map<String, String> map = new LinkedHashMap<String, String>();

		try
		{
			lockMutexes();

			connection.open();

			getSettings(error);

			for (Map.Entry<String, Setting> entry : allSettings.entrySet())
			{
				map.put(entry.getKey(), entry.getValue().getValue());
			}

		} catch (Error err)
		{
			throw new SettingsException(err.getMessage());

		} catch (ConnectionException ce)
		{
			throw new SettingsException(ce.getMessage());
		} finally
		{
			devPrinter.closeSocket();

			releaseMutexLocks();
		}

		return map;
	}

	/*
	 * (non-Javadoc)
	 * @see com.zebra.sdk.settings.SettingsUtil#setSetting(java.lang.String, java.lang.String)
	 */
	@Override
	public void setSetting(String name, String value) throws SettingsException
	{
		Error error = new Error("setSetting");

		try
		{
			lockMutexes();

			connection.open();

			helpers.isDeviceInSession(error);

			getSettings(error);

			// Validation updates the cache before anything is sent. If the send fails,
			// sendConfiguration clears the cache so the next read refetches from the printer.
			updateInternalState(name, value);

			// Only the changed setting is sent to the printer
			Map<String, String> map = new LinkedHashMap<String, String>();
			map.put(name, value);

			String settingsStr = XmlBuilder.buildConfigurationXml(map);

			sendConfiguration(settingsStr, new Error("setSetting"));

		} catch (Error err)
		{
			throw new SettingsException(err.getMessage());
		} catch (Exception e)
		{
			throw new SettingsException(e.getMessage());
		} finally
		{
			devPrinter.closeSocket();

			releaseMutexLocks();
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.zebra.sdk.settings.SettingsUtil#setSettings(java.util.Map)
	 */
	@Override
	public void setSettings(Map<String, String> settingsMap) throws SettingsException
	{
		Error error = new Error("setSettings");

		try
		{
			lockMutexes();

			connection.open();

			helpers.isDeviceInSession(error);

			// All entries are validated and cached before one combined XML is sent. An invalid
			// entry throws midway and clears the cache, so nothing is sent and the next read refetches.
			setSettingValues(settingsMap, error);

		} catch (Error err)
		{
			throw new SettingsException(err.getMessage());
		} catch (Exception e)
		{
			throw new SettingsException(e.getMessage());
		} finally
		{
			devPrinter.closeSocket();

			releaseMutexLocks();
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.zebra.sdk.settings.SettingsUtil#getSettingRange(java.lang.String)
	 */
	@Override
	public String getSettingRange(String settingName) throws SettingsException
	{
		Error e = new Error("getSettingRange");
		String range = "";

		try
		{
			lockMutexes();

			connection.open();

			getSettings(e);

			if (allSettings.containsKey(settingName)) {
				range = allSettings.get(settingName).getRange();
			}
		} catch (Error err)
		{
			throw new SettingsException(err.getMessage());

		} catch (ConnectionException ce)
		{
			throw new SettingsException(ce.getMessage());
		} finally
		{
			devPrinter.closeSocket();

			releaseMutexLocks();
		}

		return range;
	}

	/*
	 * (non-Javadoc)
	 * @see com.zebra.sdk.settings.SettingsUtil#isSettingValid(java.lang.String, java.lang.String)
	 */
	@Override
	public boolean isSettingValid(String name, String range) throws SettingsException
	{
		Error error = new Error("isSettingValid");

		try
		{
			lockMutexes();

			connection.open();

			// The cache need not be filled first because getSettingById calls getSettings itself.
			// The range argument is the value being checked.
			Setting setting = getSettingById(name, error);
			return setting.isValid(range);

		} catch (Exception e) {
			throw new SettingsException(e.getMessage());
		} finally {
			devPrinter.closeSocket();
			releaseMutexLocks();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.zebra.sdk.settings.SettingsUtil#isSettingReadOnly(java.lang.String)
	 */
	@Override
	public boolean isSettingReadOnly(String name) throws SettingsException
	{
		Error error = new Error("isSettingReadOnly");
		boolean isReadOnly = false;

		try
		{
			lockMutexes();

			connection.open();

			getSettings(error);

			if (allSettings.containsKey(name)) {
				Setting setting = allSettings.get(name);
				isReadOnly = setting.isReadOnly();
			}
			else {
				throw new SettingsException("Setting [" + name + "] not found.");
			}
		} catch (Error err)
		{
			throw new SettingsException(err.getMessage());

		} catch (ConnectionException ce)
		{
			throw new SettingsException(ce.getMessage());
		} finally
		{
			devPrinter.closeSocket();

			releaseMutexLocks();
		}

		return isReadOnly;
	}

	/*
	 * (non-Javadoc)
	 * @see com.zebra.sdk.settings.SettingsUtil#isSettingWriteOnly(java.lang.String)
	 */
	@Override
	public boolean isSettingWriteOnly(String name) throws SettingsException
	{
		Error error = new Error("isSettingWriteOnly");
		boolean isWriteOnly = false;

		try
		{
			lockMutexes();

			connection.open();

			getSettings(error);

			if (allSettings.containsKey(name)) {
				Setting setting = allSettings.get(name);
				isWriteOnly = setting.isWriteOnly();
			}
			else {
				throw new SettingsException("Setting [" + name + "] not found.");
			}
		} catch (Error err)
		{
			throw new SettingsException(err.getMessage());

		} catch (ConnectionException ce)
		{
			throw new SettingsException(ce.getMessage());
		} finally
		{
			devPrinter.closeSocket();

			releaseMutexLocks();
		}

		return isWriteOnly;
	}

	/**
	 * Used internally to get a Setting by the setting's Id.
	 *
	 * @param id    setting ID requested
	 * @param error the Error populated only if an error occurs
	 * @return Requested Setting.
	 * @throws SettingsException {@link SettingsException}
	 */
	protected Setting getSettingById(String id, Error error) throws SettingsException
	{
		// The local shadows the field but refers to the same cached map.
		Map<String, Setting> allSettings = getSettings(error);

		Setting setting = allSettings.get(id);

		if (setting == null)
		{
			throw new SettingsException("Setting [" + id + "] not found.");
		}

		return setting;
	}

	/**
	 * the Setting's Type.
	 *
	 * @param name - the name (ID) of the Setting.
	 * @return String of the Type.
	 * @throws SettingsException {@link SettingsException}
	 */
	@Override
	public String getSettingType(String name) throws SettingsException
	{
		Error error = new Error("getSettingType");

		String type = "";

		try
		{
			lockMutexes();

			connection.open();

			getSettings(error);

			if (allSettings.containsKey(name)) {
				type = allSettings.get(name).getType();
			}

		} catch (Error err)
		{
			throw new SettingsException(err.getMessage());

		} catch (ConnectionException ce)
		{
			throw new SettingsException(ce.getMessage());
		} finally
		{
			devPrinter.closeSocket();

			releaseMutexLocks();
		}

		return type;
	}

	/**
	 * _update_internal_state - Update the internal setting state.
	 *
	 * @param name  the name
	 * @param value the value
	 * @throws SettingsException the settings exception
	 */
	private void updateInternalState(final String name, final String value) throws SettingsException
	{
		Setting setting = allSettings.get(name);

		// Names absent from the cache are skipped here without error, yet callers still include
		// them in the XML they send.
		if (setting != null) {
			if (setting.isReadOnly())
				throw new SettingsException("Setting [" + name + "] is read only.");
			else {
				try {
					// isValid can throw NumberFormatException, for example for non-numeric text
					// against a numeric range. It is reported as a SettingsException.
					if (!setting.isValid(value)) {
						throw new SettingsException("Setting [" + name + "] is not in range [" + setting.getRange() + "]");
					}
				}
				catch (NumberFormatException nfe)
				{
					throw new SettingsException("Error in range check for [" + name + "] with value [" + value + "]");
				}

			    // The value is stored when it was unset or differs. Write-only settings are always
			    // stored.
			    if (setting.getValue() == null || !setting.getValue().equals(value) || setting.isWriteOnly()) {
                    setting.setValue(value);

                    // Update our master settings store
                    if (allSettings != null) {
                        allSettings.remove(name);
                        allSettings.put(name, setting);
                    }
                }
			}
		}
	}

	/**
	 * Sets the setting values.
	 *
	 * @param settingsMap - Setting IDs mapped to Values.
	 * @param error       the error
	 * @throws SettingsException {@link SettingsException}
	 */
	public void setSettingValues(Map<String, String> settingsMap, Error error) throws SettingsException
	{
		getSettings(error);

		try
		{
			for (String id : settingsMap.keySet())
			{
				updateInternalState(id, settingsMap.get(id));
			}
		} catch (SettingsException e)
		{
			allSettings.clear();
			throw e;
		}

		String settingsStr = XmlBuilder.buildConfigurationXml(settingsMap);

		sendConfiguration(settingsStr, error);
	}

	/**
	 * Sets the settings.
	 *
	 * @param settings - Setting IDs mapped to Setting Objects.
	 * @param error    the error
	 * @throws SettingsException {@link SettingsException}
	 */
	protected void setSettings(Map<String, Setting> settings, Error error) throws SettingsException {

		getSettings(error);

		Map<String, String> settingsMap = new LinkedHashMap<String, String>();

		// Values are taken from the Setting objects, and the LinkedHashMap keeps the caller's key
		// order in the XML.
		try {
			for (Map.Entry<String, Setting> entry : settings.entrySet()) {
				settingsMap.put(entry.getKey(), entry.getValue().getValue());

				updateInternalState(entry.getKey(), entry.getValue().getValue());
			}
		} catch (SettingsException e) {
			allSettings.clear();
			throw e;
		}

		String settingsStr = XmlBuilder.buildConfigurationXml(settingsMap);

		sendConfiguration(settingsStr, error);
	}

	/**
	 * Gets the all settings from printer.
	 *
	 * @param error the error
	 * @return the settings
	 * @throws SettingsException the settings exception
	 */
	private Map<String, Setting> getSettings(Error error) throws SettingsException
	{

		try {
			// An empty cache, as left by a failed send, triggers a full refetch. Fetch errors
			// become SettingsException.
			if ((allSettings == null) || (allSettings.isEmpty()))
			{
				ZMCBase.Response response = new ZMCBase.Response();

				// Get all settings
				allSettings = helpers.getAllSettings(response, error);

				CommandHelperUtil.checkForError(error, response, true);
			}
		} catch (Error e) {
			throw new SettingsException(e.getDesc());
		}

		return allSettings;
	}

	/**
	 * Send configuration to printer.
	 *
	 * @param settings the settings
	 * @param error    the error
	 * @throws SettingsException the settings exception
	 */
	private void sendConfiguration(String settings, Error error) throws SettingsException
	{
		final ZMCBase.Response responseErr = new ZMCBase.Response();

		try
		{
			// Send to printer
			helpers.sendConfiguration(settings, responseErr, error);

			CommandHelperUtil.checkForError(error, responseErr, IGNORE_ALARMS);
		} catch (UnsupportedEncodingException e)
		{
			// Clearing discards values updateInternalState already cached, so the next getSettings
			// rereads the printer's actual state.
			allSettings.clear();
			throw new SettingsException(e.getMessage());
		} catch (Error e) {
			allSettings.clear();
			throw new SettingsException(e.getDesc());
		}
	}

	/**
	 * Process settings via map.
	 *
	 * @param rqMap the rq map
	 * @return the map
	 * @throws SettingsException    the settings exception
	 * @throws ConnectionException the connection exception
	 */
	@Override
	public Map<String, String> processSettingsViaMap(Map<String, String> rqMap) throws SettingsException, ConnectionException
	{
		// Not implemented
		return new HashMap<String, String>();
	}
}
