package com.zebra.sdk.zmotif.job.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.comm.internal.CardError;
import com.zebra.sdk.common.card.exceptions.ZebraCardException;
import com.zebra.sdk.common.card.mutex.internal.MutexLock;
import com.zebra.sdk.common.card.printer.internal.JobControlUtilA;
import com.zebra.sdk.common.card.utilities.internal.FileUtils;
import com.zebra.sdk.common.card.utilities.internal.Utilities;
import com.zebra.sdk.settings.Setting;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.zmotif.comm.internal.CommandHelperUtil;
import com.zebra.sdk.zmotif.comm.internal.ZMTPrn;
import com.zebra.sdk.zmotif.xml.internal.XmlParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
* Contains methods for getting and setting job settings that are not persistent to the printer/encoder.
*/
public class ZmotifJobControl extends JobControlUtilA {
	
	ZMTPrn devPrinter=null;
	CommandHelperUtil helpers=null;	
	
	/** The mutual-exclusion lock */
	private MutexLock atomic=null;
	private MutexLock atomic1=null;
	
	/** Name of the job settings lookup file */
	private static final String JOB_SETTINGS_FILENAME="ZmotifJobControlLut.xml";

	/** Map of setting ID to Setting for all settings */
	private Map<String, Setting> allSettings=null;

	public ZmotifJobControl(Connection connection, ZMTPrn devPrinter, CommandHelperUtil helpers) throws URISyntaxException,IOException {
		super(connection);
		this.init(devPrinter, helpers);
	}
	
	private void init(ZMTPrn devPrinter, CommandHelperUtil helpers) throws URISyntaxException, IOException {
		// The fields must be assigned before the map is built, because pruning queries the device
		// through helpers.
		this.devPrinter= devPrinter;
		this.helpers=helpers;
		
		allSettings = buildSettingsMap();
		// Pruning needs the full map from the lookup file, so it must follow the build.
		removeUnsupportedSettings();
	}
	
	/**
	* Builds the settings Map from the job settings lookup file.
	*/
	private Map<String, Setting> buildSettingsMap() throws IOException{
		/** Parse the list of all possible settings and the setting information Map that has the details for each setting */
		Map<String, Setting> settingsList = new LinkedHashMap<String, Setting>();
		try {

			byte[] settingsXML = null;

			String pathToFile = FileUtils.getJarFilePath(ZmotifJobControl.class);
			if (pathToFile != null) {
				String filename= pathToFile  + File.separator  + JOB_SETTINGS_FILENAME;
				try {
					settingsXML = FileUtils.read(filename);
				} catch (FileNotFoundException schemaException) {
					settingsXML = null;
				}
			}
			if (settingsXML == null) {
				// look in our jar file
				settingsXML = FileUtils.readResourceData(ZmotifJobControl.class, JOB_SETTINGS_FILENAME);
				// Lookup order is a file beside the jar, then the classpath resource, then the
				// "resources" subfolder beside the jar. A missing file in that last step throws
				// FileNotFoundException, which callers see as an IOException.
				if ((settingsXML == null) && (pathToFile != null)) {
					final String resourcesSubFolder = "resources";
					String filename= pathToFile  + File.separator  + resourcesSubFolder + File.separator + JOB_SETTINGS_FILENAME;
					settingsXML = FileUtils.read(filename);
				}
			}
			if (settingsXML == null) {
				throw new IOException("Error reading settings resource file.");
			}

			// The bytes are decoded with the platform default charset, since no charset is given.
			String settingsXMLString = new String(settingsXML);
			
			settingsList = XmlParser.buildJobControlSettingsMap(settingsXMLString);
		} catch (URISyntaxException e) {
			// Wrapping the URISyntaxException lets callers handle a single IOException type for
			// every load failure.
			throw new IOException(e.getLocalizedMessage(), e);
		}
		return settingsList;
	}

	/** Establish the Atomic Operation Mutex */
	private void ATOMIC_OPERATION() throws ConnectionException { atomic=new MutexLock("Global_ZXP-AtomicOperation-"+this.connection.getSimpleConnectionName()); }
	/** Establish the Symbolic Mutex */
	private void SYMBOLIC_LOCK() throws ConnectionException { atomic1=new MutexLock("Global_ZXP-Mutex-"+this.connection.toString()); }
	
	/** Engage all of the class' mutexes */
	protected void lockMutexes() throws ConnectionException {
		// The symbolic lock is always created before the atomic-operation lock. The two are named
		// from different forms of the connection name.
		SYMBOLIC_LOCK();
		ATOMIC_OPERATION();
	}

	/** Attempt to release all of the class' mutexes */
	private void releaseMutexLocks() throws ConnectionException {
		// The null checks let this run from a finally block even when lockMutexes threw before
		// both locks existed. Each field is cleared so a second call does nothing.
		if (atomic1!=null) { atomic1.unlock(); atomic1=null; }
		if (atomic!=null) { atomic.unlock(); atomic=null; }
	}
	
	/**
	 * Returns a set of names of the settings available. 
	 * 
	 * @return A set of names of the settings available. 
	 * @throws SettingsException If there was a communications error or any other problem.
	 */
	@Override
	public Set<String> getJobSettings() throws SettingsException { 
		Set<String> response = null;
		try {
			lockMutexes();
			Map<String, Setting> mapSettings = getSettings();
			// keySet is a view backed by the live settings map, not a copy.
			response = mapSettings.keySet();	
		} catch (ConnectionException ex) {
			throw new SettingsException(ex.getLocalizedMessage(), ex);
		} finally {			
			// An exception thrown from this finally block replaces any exception already
			// propagating from the try block.
			try {
				releaseMutexLocks();
			} catch (ConnectionException e) {
				throw new SettingsException(e.getLocalizedMessage(), e);
			}
		}
		return response;
		}
	
	/**
	 * Returns the value of the specified setting.
	 * 
	 * @return The value of the specified setting.
	 * @throws SettingsException If there was a communications error or any other problem.
	 */
	@Override
	public String getJobSettingValue(String name) throws SettingsException { 
		String value=null;
		try {
			lockMutexes();
			getSettings();
			Setting setting1=getSettingById(name);
			// Write-only settings are refused on read. An unknown name has already thrown inside
			// getSettingById.
			if (setting1.isWriteOnly()){ throw new SettingsException("Setting ["+name+"] is write only"); }
			if (this.allSettings.containsKey(name)) {
				Setting setting=this.allSettings.get(name);
				value=setting.getValue();
			}
		} catch (ConnectionException ex) {
			throw new SettingsException(ex.getLocalizedMessage(), ex);	
		} finally {			
			try {
				releaseMutexLocks();
			} catch (ConnectionException e) {
				throw new SettingsException(e.getLocalizedMessage(), e);
			}
		}			
		return value;
	}

	/**
	 * Returns a map of the values for each setting in the given list.
	 * 
	 * @param list The list of settings for which to get the values.
	 * @return The map of the values for each setting in the given list. Each value is keyed by the name of the setting.
	 * @throws SettingsException If there was a communications error or any other problem.
	 */
	@Override
	public Map<String, String> getJobSettingsValues(List<String> list) throws SettingsException { 
		Map<String, String> resp = new LinkedHashMap<String, String>();				
		try {
			lockMutexes();
			getSettings();
			// The first unknown name throws, and no partial map is returned. Duplicate names
			// collapse to one entry.
			for (String name : list)
			{
				if (this.allSettings.containsKey(name)) {
					Setting setting=this.allSettings.get(name);
					resp.put(name, setting.getValue());
				}
				else {
					throw new SettingsException("Setting "+name+" not available from device");
				}
			}						
		} catch (ConnectionException ex) {
			throw new SettingsException(ex.getLocalizedMessage(), ex);
		} finally {			
			try {
				releaseMutexLocks();
			} catch (ConnectionException e) {
				throw new SettingsException(e.getLocalizedMessage(), e);
			}
		}				
		return resp;
	}

	/** 
	 * Returns all of the settings.
	 * 
	 * @return Map containing all the settings keyed by setting name.
	 * @throws SettingsException If there was a communications error or any other problem.
	 */
	@Override
	public Map<String, Setting> getAllJobSettings() throws SettingsException { 
		try {
			lockMutexes();
			getSettings();
		} catch (ConnectionException ex) {
			throw new SettingsException(ex.getLocalizedMessage(), ex);
		} finally {			
			try {
				releaseMutexLocks();
			} catch (ConnectionException e) {
				throw new SettingsException(e.getLocalizedMessage(), e);
			}
		}
		// This is the internal map itself, so changes made by the caller alter the stored
		// settings.
		return this.allSettings;
	}

	/**
	 * Returns a map of name, current value, for all the settings.
	 * 
	 * @return A map of name, current value, for all the settings.
	 * @throws SettingsException If there was a communications error or any other problem.
	 */
	@Override
	public Map<String, String> getAllJobSettingValues() throws SettingsException { 
		Map<String, String> resp = new LinkedHashMap<String, String>();				
		try {
			lockMutexes();
			getSettings();
				for (Map.Entry<String, Setting> kv : this.allSettings.entrySet ()){
					Setting settings=kv.getValue();
					resp.put(kv.getKey(), settings.getValue());
				}				
		} catch (ConnectionException ex) {
			throw new SettingsException(ex.getLocalizedMessage(), ex);
		} finally {			
			try {
				releaseMutexLocks();
			} catch (ConnectionException e) {
				throw new SettingsException(e.getLocalizedMessage(), e);
			}
		}		
		return resp;
	}

	/**
	 * Sets a new value for the specified setting.
	 * 
	 * @param name The name of the settings which will be updated.
	 * @param value The value to set for the setting.
	 * @throws SettingsException If there was a communications error or any other problem.
	 */
	@Override
	public void setJobSetting(String name, String value) throws SettingsException { 
		try {
			lockMutexes();	
			getSettings();
				updateInternalState(name, value);
		} catch (ConnectionException ex) {
			throw new SettingsException(ex.getLocalizedMessage(), ex);
		} finally {			
			try {
				releaseMutexLocks();
			} catch (ConnectionException e) {
				throw new SettingsException(e.getLocalizedMessage(), e);
			}
		}	
	}

	/**
	 * Sets multiple settings with a different value for each.
	 * 
	 * @param list The names of the settings and the values to set the settings to.
	 * @throws SettingsException If there was a communications error or any other problem.
	 */
	@Override
	public void setJobSettings(Map<String, String> list) throws SettingsException { 
		try {
			lockMutexes();	
			// The settings are applied one at a time. A failure stops the loop, and settings
			// updated before it keep their new values.
			setSettingValues(list);
		} catch (ConnectionException ex) {
			throw new SettingsException(ex.getLocalizedMessage(), ex);
		} finally {			
			try {
				releaseMutexLocks();
			} catch (ConnectionException e) {
				throw new SettingsException(e.getLocalizedMessage(), e);
			}
		}	
	}

	/**
	 * Returns the range for the specified settings name.
	 * 
	 * @param name The name of the setting for which you wish to know the range.
	 * @return The range for the settings name.
	 * @throws SettingsException If there was a communications error or any other problem.
	 */
	@Override
	public String getJobSettingRange(String name) throws SettingsException { 
		String response = null;
		try {
			lockMutexes();
			response = getSettingById(name).getRange();	
		} catch (ConnectionException ex) {
			throw new SettingsException(ex.getLocalizedMessage(), ex);
		} finally {			
			try {
				releaseMutexLocks();
			} catch (ConnectionException e) {
				throw new SettingsException(e.getLocalizedMessage(), e);
			}
		}				
		return response;
	}

	/**
	 * Returns true if the value specified for the specified name of the job setting is valid. 
	 * 
	 * @param name The name of the job setting which will be tested.
	 * @param value The value to test.
	 * @return true if the value is valid. False otherwise. 
	 * @throws SettingsException If there was a communications error or any other problem.
	 */
	@Override
	public boolean isJobSettingValid(String name, String value) throws SettingsException { 
		boolean response = false;
		try {
			lockMutexes();
			response = getSettingById(name).isValid(value);	
		} catch (ConnectionException ex) {
			throw new SettingsException(ex.getLocalizedMessage(), ex);
		} finally {			
			try {
				releaseMutexLocks();
			} catch (ConnectionException e) {
				throw new SettingsException(e.getLocalizedMessage(), e);
			}
		}			
		return response;
	}

	/**
	 * Returns true if the specified setting is read only.
	 * 
	 * @param name The name of the setting to be tested.
	 * @return true if the specified settings is read only. False otherwise.
	 * @throws SettingsException Because internal settings state checked.
	 */
	@Override
	public boolean isJobSettingReadOnly(String name) throws SettingsException { 
		boolean response = false;
		try {
			lockMutexes();
			response = getSettingById(name).isReadOnly();	
		} catch (ConnectionException ex) {
			throw new SettingsException(ex.getLocalizedMessage(), ex);
		} finally {			
			try {
				releaseMutexLocks();
			} catch (ConnectionException e) {
				throw new SettingsException(e.getLocalizedMessage(), e);
			}
		}			
		return response;		
	}

	/**
	 * Returns true if a setting is write only.
	 * 
	 * @param name The name of the setting to be tested.
	 * @return true if the specified setting is write only. False otherwise.
	 * @throws SettingsException Because internal settings state checked.
	 */
	@Override
	public boolean isJobSettingWriteOnly(String name) throws SettingsException { 
		boolean response = false;
		try {
			lockMutexes();
			response = getSettingById(name).isWriteOnly();	
		} catch (ConnectionException ex) {
			throw new SettingsException(ex.getLocalizedMessage(), ex);
		} finally {			
			try {
				releaseMutexLocks();
			} catch (ConnectionException e) {
				throw new SettingsException(e.getLocalizedMessage(), e);
			}
		}				
		return response;	
	}

	/** 
	 * Returns the field type for the setting: integer, boolean, ASCII string, etc.
	 * 
	 * @param name The name of the setting from which you wish to retrieve the field type.
	 * @return The field type the settings.
	 * @throws SettingsException Because internal settings state checked.
	 */
	@Override
	public String getJobSettingType(String name) throws SettingsException { 
		String response = null;
		try {
			lockMutexes();
			response = getSettingById(name).getType();	
		} catch (ConnectionException ex) {
			throw new SettingsException(ex.getLocalizedMessage(), ex);
		} finally {			
			try {
				releaseMutexLocks();
			} catch (ConnectionException e) {
				throw new SettingsException(e.getLocalizedMessage(), e);
			}
		}					
		return response;	
	}
	
//////////////////////////////////////////////////////////////////////////
// Helper Methods
////////////////////////////////////////////////////////////////////////// 
	/**
	 * Validate that the setting exists and its setting value is in the accepted range, then store the new
	 * value in the settings map.
	 * 
	 * @param settingsName The name of the setting to set.
	 * @param value The new setting value.
	 * @throws SettingsException
	 */
	private void updateInternalState(String settingsName, String value) throws SettingsException{

		Setting setting = getSettingById(settingsName);

		if(setting != null){
			if (setting.isReadOnly()) {
				throw new SettingsException("Setting ["+ settingsName + "] is read only.");
			}

			try {
				if(!setting.isValid(value)){
					throw new SettingsException("Setting ["+ settingsName + "] is not in range [" + setting.getRange() + "]"); 
				}
				// This runs before the value is stored, and also when the new value equals the
				// current one.
				setAdditionalConfigValues(settingsName, value);
			} catch (NumberFormatException nfe) {
				// A NumberFormatException from the range check is reported as a SettingsException
				// naming both the setting and the value.
				throw new SettingsException("Error in range check for [" + settingsName + "] with value [" + value + "]"); 
			}

			// The value is stored when none is held, when it differs, or always for write-only
			// settings. Removing and re-putting moves the key to the end of the LinkedHashMap
			// order: with keys a, b, c, setting a gives b, c, a.
			if(setting.getValue() == null || !setting.getValue().equals(value) || setting.isWriteOnly()){
				setting.setValue(value);
				if (this.allSettings!=null) {
					this.allSettings.remove(settingsName);
					this.allSettings.put(settingsName, setting);
				}	
			}
			
		}
	}
	


	/**
	 * Returns the setting with the given ID.
	 *
	 * @param settingsID The ID of the setting.
	 * @return The matching setting.
	 * @throws SettingsException If the setting is not found.
	 */
	public Setting getSettingById(String settingsID) throws SettingsException{
		
		Map<String, Setting> map = this.getSettings();
		
		// An absent ID throws instead of returning null, so callers of this method never receive
		// null.
		Setting temp = map.get(settingsID);
		
		//If the setting ID wasn't found, throw a settings exception just in case dev forgets to check for setting validity
		if(temp == null) {
			throw new SettingsException("Setting ["+ settingsID + "] not found.");
		}
		
		return temp;
	}

	/**
	 * Validates and stores a new value for the specified setting.
	 * 
	 * @param settingsName The name of the setting.
	 * @param value The value to set.
	 * @throws SettingsException
	 */
	public void setSettingById(String settingsName, String value) throws SettingsException{
		getSettings();
		updateInternalState(settingsName, value);
	}

	/**
	 * Returns the settings map, rebuilding it from the lookup file if it is missing or empty.
	 * 
	 * @return The list of available settings.
	 */
	public Map<String, Setting> getSettings() throws SettingsException{
		try {			
			// A map that pruning left empty is rebuilt on every call, reading the file and
			// querying the device each time.
			if (this.allSettings==null || this.allSettings.isEmpty()) {
				this.allSettings = buildSettingsMap();
				removeUnsupportedSettings();
			}
		} catch (IOException e) {
			throw new SettingsException(e.getLocalizedMessage(), e);
		}
		return allSettings;
	}

	/**
	 * This method removes any settings in the settings list that may not be applicable to the
	 * specific printer hardware. This for examples prevents the software
	 * from trying to send commands to printers that do not have the respective hardware inside of them.
	 */
	private void removeUnsupportedSettings() {
		try {	
			// If the printer is not a ZXP Series 9, remove the image print optimization setting
			CardError error=new CardError();
			Map<String, String> hashmapOfPrnQry=helpers.getDeviceInfo(error);
			String printerModel = (String)hashmapOfPrnQry.get("printer_model");
			// The model is compared case-insensitively, so "zxp series 9" also keeps the
			// optimization setting.
			if(!printerModel.equalsIgnoreCase("ZXP Series 9")){
				allSettings.remove("image.print_optimization");			
			}

			// Remove magnetic encoder settings if no mag encoder present in printer
			Map<String, String> hashmapOfCapability=helpers.getCapabilitiesInfo(new CardError());
			// Every capability check uses the same capabilities map, queried once.
			validateMagneticEncoderSettings(hashmapOfCapability);				
			validateSmartcardContactSetting(hashmapOfCapability);				
			validateSmartcardContactlessSettings(hashmapOfCapability);
		} catch (Exception e) {
			// Settings are left as they are if the device cannot be queried.
		}
	}
		
	/**
     * Depending upon whether a magnetic encoder is reported in the capabilities, this method
     * keeps or removes the mag settings.
     * 
     * @param capabilities - The capabilities as returned from the capabilities info query.
     */
    private void validateMagneticEncoderSettings(Map<String, String> capabilities) {
    	// A missing mag_encoder key, or a value of "none" in any case, drops the mag settings
    	// through Utilities.removeFromSettingsMap.
    	if(!capabilities.containsKey("mag_encoder") || capabilities.get("mag_encoder").equalsIgnoreCase("none")){
            allSettings = Utilities.removeFromSettingsMap("mag", allSettings);
    	}
    	else{
    		// The reported type is upper-cased before use. For example, "jis" becomes "JIS", which
    		// is then both the value and the only range entry of mag.encoding_type.
    		String encodingType = capabilities.get("mag_encoder").toUpperCase(Locale.US);
    		Setting magTrackEncoding = allSettings.get("mag.encoding_type");
    		
    		if (encodingType.equalsIgnoreCase("jis")) {
    			magTrackEncoding.setValue(encodingType);
    			magTrackEncoding.setRange(encodingType);
    		}
    	}
	}
    
    /**
     * Depending upon whether a contactless encoder is reported in the capabilities, this method
     * sets the range of, or removes, the smart_card.contactless setting.
     * 
     * @param capabilities - The capabilities as returned from the capabilities info query.
     */
    private void validateSmartcardContactlessSettings(Map<String, String> capabilities) {
    	// The setting is kept only when the key is present and its value is not "None" in any
    	// case. Otherwise it is removed.
    	if(capabilities.containsKey("internal_encoder.contactless_encoder") && !capabilities.get("internal_encoder.contactless_encoder").equalsIgnoreCase("None")){
    		String encodingType = capabilities.get("internal_encoder.contactless_encoder");
    		// Known names are normalized to fixed spelling and other reports are used as given.
    		// For example, "mifare" yields the range "MIFARE,None".
    		if(encodingType.equalsIgnoreCase("MIFARE")){
    			encodingType = "MIFARE";
    		}
    		else if(encodingType.equalsIgnoreCase("Other")){
    			encodingType = "Other";
    		}
    		allSettings.get("smart_card.contactless").setRange(encodingType + ",None");
    	}
    	else{
            allSettings.remove("smart_card.contactless");
    	}
	}
    
    
	/**
     * Depending upon whether a smartcard contact encoder is reported in the capabilities, this method
     * keeps or removes the smart_card.contact setting.
     * 
     * @param capabilities - The capabilities as returned from the capabilities info query.
     */
    private void validateSmartcardContactSetting(Map<String, String> capabilities) throws ConnectionException, SettingsException, ZebraCardException{
    	// The contact setting is removed when both capability keys are absent, or when both report
    	// "no".
    	if(!capabilities.containsKey("internal_encoder.contact_encoding") && !capabilities.containsKey("internal_encoder.contact_station")) {
    		allSettings.remove("smart_card.contact");
    	}
    	else if("no".equals(capabilities.get("internal_encoder.contact_encoding")) && "no".equals(capabilities.get("internal_encoder.contact_station"))){
			allSettings.remove("smart_card.contact");
		}
	}

    /**
     * Sets multiple settings with a different value for each.
     * 
     * @param settingsList The list of settings and their corresponding values.
     * @throws SettingsException - Thrown if unable to set the new settings.
     */
    public void setSettingValues(Map<String, String> settingsList) throws SettingsException{
    	getSettings();
    	Iterator<String> iterOverSettings=settingsList.keySet().iterator();
		// Settings are applied in the given map's iteration order.
		while (iterOverSettings.hasNext()) {
			final String name=iterOverSettings.next();
			final String value=settingsList.get(name);
			this.updateInternalState(name, value);
		}			
    }
	
    /**
     * Resets the job settings to their initial values.
     * @throws SettingsException If there is any error. 
     */
    public void resetJobSettings() throws SettingsException{
    	// clear all the settings in the map, and rebuild them
    	this.allSettings.clear();
    	// Clearing makes the map empty, so getSettings reloads the file and prunes it against the
    	// device again. Any values set earlier are dropped.
    	this.allSettings=getSettings(); 
    }

	/**
	 * This method purpose - to perform additional configuring with Settings value set operation.
	 * 
	 * @param settingId
	 * @param value
	 */
    private void setAdditionalConfigValues(String settingId, String value){
    	// The ID must match exactly, including case.
    	if(settingId.equals("card.destination")){
    		// record that the card destination was chosen by the user
    		helpers.getJobVariables().destinationSetByUser(true);
    	}
    }

}
