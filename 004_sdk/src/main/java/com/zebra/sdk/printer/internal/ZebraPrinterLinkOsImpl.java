/*
 * Adds Link-OS features to an existing printer object by wrapping it. Plain printing, file
 * listing, image, stored-format, calibration and command calls are forwarded to the wrapped
 * printer. Settings, alerts, profiles, file storage, format graphics, network tools and firmware
 * updates go to helper objects that the constructor builds from this wrapper. The connection is
 * always read from the wrapped printer, so setConnection only has to replace it there. Font
 * download is the one feature worked out in this class: a header built from the font's length is
 * written to the connection, followed by the font bytes.
 */
package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.FileUtilLinkOs;
import com.zebra.sdk.device.ProgressMonitor;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.graphics.ZebraImageI;
import com.zebra.sdk.printer.FieldDescriptionData;
import com.zebra.sdk.printer.FileDeletionOption;
import com.zebra.sdk.printer.FirmwareUpdateHandler;
import com.zebra.sdk.printer.FirmwareUpdaterLinkOs;
import com.zebra.sdk.printer.FormatUtilLinkOs;
import com.zebra.sdk.printer.PrinterAlert;
import com.zebra.sdk.printer.PrinterLanguage;
import com.zebra.sdk.printer.PrinterStatus;
import com.zebra.sdk.printer.ProfileUtil;
import com.zebra.sdk.printer.StorageInfo;
import com.zebra.sdk.printer.TcpPortStatus;
import com.zebra.sdk.printer.ToolsUtilLinkOs;
import com.zebra.sdk.printer.ZebraPrinter;
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException;
import com.zebra.sdk.printer.ZebraPrinterLinkOs;
import com.zebra.sdk.printer.discovery.DiscoveryException;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.settings.internal.AlertsUtilLinkOs;
import com.zebra.sdk.settings.internal.ZebraSettingsListFromConnection;
import com.zebra.sdk.settings.internal.ZebraSettingsListI;
import com.zebra.sdk.util.internal.FontConverterHelper;
import com.zebra.sdk.util.internal.StreamHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeoutException;

public class ZebraPrinterLinkOsImpl implements ZebraPrinterLinkOs {
    /**
     * Settings backend built from this wrapper; every setting query and update below is delegated
     * to it unchanged.
     */
    public ZebraSettingsListI settings = null;
    protected ProfileUtil profile = null;
    /**
     * The wrapped printer that owns the connection; getConnection, getPortStatus, font downloads
     * and setConnection all reach the connection through it, and this class stores no connection
     * of its own.
     */
    private ZebraPrinter genericPrinter;
    protected AlertsUtilLinkOs alerts = null;
    protected FileUtilLinkOs fileUtil = null;
    protected FormatUtilLinkOs formatUtil = null;
    protected ToolsUtilLinkOs toolsUtil = null;
    /**
     * Firmware updater chosen by getFirmwareDownloader during construction; both updateFirmware
     * overloads go through it.
     */
    protected FirmwareUpdaterLinkOs fwDownloader = null;
    /**
     * Community name passed to the port status query; the constructor sets it to "public", and
     * setGetCommunityName can replace it at any time.
     */
    private String getCommunityName; 

	/**
	 * genericPrinter is assigned before any helper is created, so a helper that reaches it through
	 * this object while being constructed already finds it set.
	 */
	public ZebraPrinterLinkOsImpl(ZebraPrinter genericPrinter) {
		this.genericPrinter = genericPrinter;
		this.settings = new ZebraSettingsListFromConnection(this);
		this.alerts = new AlertsUtilLinkOs(this);
		this.profile = new ProfileUtilLinkOsImpl(this);	
		this.fileUtil = new FileUtilLinkOsImpl(this);
		this.formatUtil = new FormatUtilLinkOsImpl(this);
		this.toolsUtil = new ToolsUtilLinkOsImpl(this);
		// Obtained through an overridable method so that a subclass can supply a different
		// updater; since it runs inside the constructor, a subclass override runs before that
		// subclass's own field initializers.
		this.fwDownloader = getFirmwareDownloader(this);
		this.getCommunityName = "public";
	}

    /**
     * Default factory for the firmware updater, giving it this Link-OS printer so the updater
     * works through the same wrapper.
     */
    protected FirmwareUpdaterLinkOs getFirmwareDownloader(ZebraPrinterLinkOs linkOsPrinter) {
        return new FirmwareUpdaterLinkOsImpl(linkOsPrinter);
    }

    /**
     * The setting methods from here down to isSettingValid are pure delegations to the settings
     * backend, which raises any errors.
     */
    @Override
    public Set<String> getAvailableSettings() throws SettingsException {
        return this.settings.getAllSettingIds();
    }

    @Override
    public String getSettingValue(String setting) throws SettingsException, ConnectionException, ZebraIllegalArgumentException {
        return this.settings.getValue(setting);
    }

    @Override
    public Map<String, String> getSettingsValues(List<String> settings) throws SettingsException, ConnectionException, ZebraIllegalArgumentException {
        return this.settings.getValues(settings);
    }

    @Override
    public Map<String, String> getAllSettingValues() throws SettingsException{
        return this.settings.getAllSettingValues();
    }

    @Override
    public boolean isSettingReadOnly(String setting) throws SettingsException {
        return this.settings.isSettingReadOnly(setting);
    }

    @Override
    public boolean isSettingWriteOnly(String setting) throws SettingsException {
        return this.settings.isSettingWriteOnly(setting);
    }

    @Override
    public void setSetting(String setting, String value) throws SettingsException {
        this.settings.setSetting(setting, value);
    }

    @Override
    public void setSettings(Map<String, String> settings) throws SettingsException {
        this.settings.setSettings(settings);
    }

    @Override
    public String getSettingRange(String setting) throws SettingsException {
        return this.settings.getSettingRange(setting);
    }

    @Override
    public boolean isSettingValid(String setting, String value) throws SettingsException {
        return this.settings.isSettingValid(setting, value);
    }

    /**
     * The backup and profile methods pass their arguments straight to the profile helper,
     * including the deletion option and the remove-after flag.
     */
    @Override
    public void createBackup(String fileName) throws IOException, ZebraIllegalArgumentException, ConnectionException {
        this.profile.createBackup(fileName);
    }

    @Override
    public void createProfile(String fileName) throws IOException, ZebraIllegalArgumentException, ConnectionException {
        this.profile.createProfile(fileName);
    }

    @Override
    public void loadProfile(String fileName) throws IOException, ConnectionException {
        this.profile.loadProfile(fileName);
    }

    @Override
    public void loadProfile(String fileName, FileDeletionOption fileDeletionOption, boolean removeTheFileAfter) throws IOException,
            ConnectionException {
        this.profile.loadProfile(fileName, fileDeletionOption, removeTheFileAfter);
    }

    @Override
    public void loadBackup(String fileName) throws IOException, ConnectionException {
        this.profile.loadBackup(fileName);
    }

    @Override
    public void loadBackup(String fileName, boolean removeTheFileAfter) throws IOException, ConnectionException {
        this.profile.loadBackup(fileName, removeTheFileAfter);
    }

    @Override
    public List<PrinterAlert> getConfiguredAlerts() throws ZebraIllegalArgumentException, ConnectionException {
        return this.alerts.getAlerts();
    }

    /**
     * Wraps the single alert in a one-element list, so single and batch configuration share the
     * same setAlerts path.
     */
    @Override
    public void configureAlert(PrinterAlert alert) throws ConnectionException {
        configureAlerts(Arrays.asList(new PrinterAlert[]{alert}));
    }

    @Override
    public void configureAlerts(List<PrinterAlert> alerts) throws ConnectionException {
        this.alerts.setAlerts(alerts);
    }

    /**
     * Removal is done by reconfiguring: a new alert keeps the original condition and destination,
     * with both booleans false, an empty string, zero and false, and is sent through
     * configureAlert. The instanceof test only excludes null, so removeAlert(null) does nothing.
     */
    @Override
    public void removeAlert(PrinterAlert alert) throws ConnectionException {
        if (alert instanceof PrinterAlert){
            configureAlert(new PrinterAlert(alert.getCondition(),
                    alert.getDestination(), false, false, "", 0, false));
        }
    }

    @Override
    public void removeAllAlerts() throws ConnectionException {
        this.alerts.removeAllAlerts();
    }

    /**
     * Reports the wrapped printer's language, so wrapping a ZebraPrinterCpcl reports CPCL.
     */
    @Override
    public PrinterLanguage getPrinterControlLanguage() {
        return this.genericPrinter.getPrinterControlLanguage();
    }

    /**
     * A new status object is built on each call from the wrapped printer's current connection, so
     * it follows any setConnection done earlier.
     */
    @Override
    public PrinterStatus getCurrentStatus() throws ConnectionException {
        PrinterStatusLinkOs printerStatus = null;

        printerStatus = new PrinterStatusLinkOs(getConnection());

        return printerStatus;
    }

	/**
	 * Passes the current community name along with the wrapped printer's connection, so a
	 * setGetCommunityName call takes effect on the next query.
	 */
	@Override
	public List<TcpPortStatus> getPortStatus() throws ConnectionException {
		return PortStatus.getPortStatus(this.genericPrinter.getConnection(),getGetCommunityName());
	}

    @Override
    public Connection getConnection() {
        return this.genericPrinter.getConnection();
    }

    /**
     * The calls from here through getVariableFields are forwarded unchanged to the wrapped
     * printer.
     */
    @Override
    public void sendFileContents(String filePath) throws ConnectionException {
        this.genericPrinter.sendFileContents(filePath);
    }

	@Override
	public String[] retrieveFileNames() throws ConnectionException, ZebraIllegalArgumentException {
		return this.genericPrinter.retrieveFileNames();
	}

	@Override
	public String[] retrieveFileNames(String[] extensionFilters) throws ConnectionException, ZebraIllegalArgumentException {
		return this.genericPrinter.retrieveFileNames(extensionFilters);
	}


    @Override
    public void printImage(String imagePath, int xLocation, int yLocation) throws ConnectionException, IOException {
        this.genericPrinter.printImage(imagePath, xLocation, yLocation);
    }
    
	@Override
	public void printImage(String imagePath, int xLocation, int yLocation, int width, int height, boolean insideFormat) throws ConnectionException, IOException {
		this.genericPrinter.printImage(imagePath, xLocation, yLocation, width, height, insideFormat);
	}

	@Override
	public void printImage(ZebraImageI img, int x, int y, int width, int height, boolean insideFormat) throws ConnectionException {
		this.genericPrinter.printImage(img, x, y, width, height, insideFormat);
	}

	@Override
	public void storeImage(String locationNameUponPrinter, ZebraImageI img, int width, int height) throws ConnectionException, ZebraIllegalArgumentException {
		this.genericPrinter.storeImage(locationNameUponPrinter, img, width, height);
	}

	@Override
	public void storeImage(String locationNameUponPrinter, String imageFilePath, int width, int height) throws ConnectionException, ZebraIllegalArgumentException, IOException {
		this.genericPrinter.storeImage(locationNameUponPrinter, imageFilePath, width, height);
	}

	@Override
	public byte[] retrieveFormatFromPrinter(String printerLocation) throws ConnectionException {
		return this.genericPrinter.retrieveFormatFromPrinter(printerLocation);
	}


	@Override
	public void printStoredFormat(String printerLocation, String[] formatVariables) throws ConnectionException {
		this.genericPrinter.printStoredFormat(printerLocation, formatVariables);
	}
	

	@Override
	public void printStoredFormat(String printerLocation, String[] formatVariables, String characterSet) throws ConnectionException, UnsupportedEncodingException {
		this.genericPrinter.printStoredFormat(printerLocation, formatVariables, characterSet);
	}
	
	@Override
	public void printStoredFormat(String printerLocation, Map<Integer, String> formatVariables) throws ConnectionException {
	        this.genericPrinter.printStoredFormat(printerLocation, formatVariables);
	}

	@Override
	public void printStoredFormat(String printerLocation, Map<Integer, String> formatVariables, String characterSet) throws ConnectionException, UnsupportedEncodingException {
	        this.genericPrinter.printStoredFormat(printerLocation, formatVariables, characterSet);
	}


	@Override
	public FieldDescriptionData[] getVariableFields(String printerLocation) {
		return this.genericPrinter.getVariableFields(printerLocation);
	}


	/**
	 * Unlike the plain printStoredFormat overloads, which go to the wrapped printer, the
	 * variable-graphics forms go through the Link-OS format helper.
	 */
	@Override
	public void printStoredFormatWithVarGraphics(String printerLocation, Map<Integer, String> formatVariables) throws ConnectionException {
	        this.formatUtil.printStoredFormatWithVarGraphics(printerLocation, formatVariables);
	}


	@Override
	public void printStoredFormatWithVarGraphics(String printerLocation, Map<Integer, String> formatVariables, String characterSet) throws ConnectionException {
	        this.formatUtil.printStoredFormatWithVarGraphics(printerLocation, formatVariables, characterSet);
	}


	@Override
	public void printStoredFormatWithVarGraphics(String printerLocation, Map<Integer, ZebraImageI> formatImageVariables, Map<Integer, String> formatVariables) throws ConnectionException {
	        this.formatUtil.printStoredFormatWithVarGraphics(printerLocation, formatImageVariables, formatVariables);
	}


	@Override
	public void printStoredFormatWithVarGraphics(String printerLocation, Map<Integer, ZebraImageI> formatImageVariables, Map<Integer, String> formatVariables, String characterSet) throws ConnectionException {
	        this.formatUtil.printStoredFormatWithVarGraphics(printerLocation, formatImageVariables, formatVariables, characterSet);
	}


    @Override
    public void calibrate() throws ConnectionException {
        this.genericPrinter.calibrate();
    }


    /**
     * Network restore, network reset, the network and directory labels, and the clock go to the
     * tools helper, while restoreDefaults, reset and the configuration label go to the wrapped
     * printer.
     */
    @Override
	public void restoreNetworkDefaults() throws ConnectionException {
		this.toolsUtil.restoreNetworkDefaults();
	}


    @Override
    public void restoreDefaults() throws ConnectionException {
        this.genericPrinter.restoreDefaults();
    }


    @Override
    public void printConfigurationLabel() throws ConnectionException {
        this.genericPrinter.printConfigurationLabel();
    }


	@Override
	public void printNetworkConfigurationLabel() throws ConnectionException {
		this.toolsUtil.printNetworkConfigurationLabel();
	}


	@Override
	public void printDirectoryLabel() throws ConnectionException {
		this.toolsUtil.printDirectoryLabel();
	}


	@Override
	public void sendCommand(String cpclConfigCommands) throws ConnectionException {
		this.genericPrinter.sendCommand(cpclConfigCommands);
	}


	@Override
	public void reset() throws ConnectionException {
		this.genericPrinter.reset();
	}


    @Override
    public void resetNetwork() throws ConnectionException {
        this.toolsUtil.resetNetwork();
    }


    @Override
    public void setClock(String date) throws ConnectionException, ZebraIllegalArgumentException {
        this.toolsUtil.setClock(date);
    }

    /**
     * The TTF overloads pass type 'T' and the TTE overloads pass 'E'; everything else about the
     * download is shared.
     */
    @Override
    public void downloadTtfFont(String downloadFilepath, String storageName) throws ConnectionException {
        downloadFont(downloadFilepath, storageName, 'T');
    }

    @Override
    public void downloadTtfFont(InputStream ttfData, String storageName) throws ConnectionException {
        downloadFont(ttfData, storageName, 'T');
    }

    @Override
    public void downloadTteFont(String downloadFilepath, String storageName) throws ConnectionException {
        downloadFont(downloadFilepath, storageName, 'E');
    }

    @Override
    public void downloadTteFont(InputStream tteData, String storageName) throws ConnectionException {
        downloadFont(tteData, storageName, 'E');
    }

    /**
     * Downloads a file containing font information to be stored on the printer.
     * 
     * @param fontFile The path of the file that is to be downloaded.
     * 
     * @param storageName The name on the printer that we are saving this to.
     * 
     * @param fontType The font type character ('T' for TTF, 'E' for TTE).
     * 
     * @throws ConnectionException Thrown if the file cannot be opened or there is
     * 		an error communicating with the printer.
     */
    private void downloadFont(String fontFile, String storageName, char fontType) throws ConnectionException {
    	
		// Declared outside the try so the finally block can close it; it stays null when opening
		// fails, which the null check allows for.
		FileInputStream inStream = null;
		
		try {
			inStream = new FileInputStream(fontFile);
	    	// Passing a FileInputStream sends the overload below down its channel branch, so the
	    	// length comes from the file size without the font being read twice.
	    	downloadFont(inStream, storageName, fontType);
		}
		catch(FileNotFoundException e) {
			// A missing font file is reported as a ConnectionException carrying only the localized
			// message.
			throw new ConnectionException(e.getLocalizedMessage());
		}
		finally {
			// Close failures are ignored so they cannot replace an exception already thrown by the
			// download.
			if (inStream != null)
				try {
					inStream.close();
				} catch (IOException e) {}
		}
    	
    }
    
    /**
     * The header must be written before the font bytes and is built from the font's length or from
     * the stream itself, so the length has to be known before any font data is sent. The three
     * branches differ only in how they obtain it: from the file channel, by marking and rewinding,
     * or by buffering everything in memory.
     */
    private void downloadFont(InputStream fontStream, String storageName, char fontType) throws ConnectionException {
    	
    	try {
    		// For a file, the channel size gives the byte count without reading; a 40,000-byte
    		// file yields a header built for 40,000 and then those 40,000 bytes.
    		if (fontStream instanceof FileInputStream){
    			FileInputStream fileStream = (FileInputStream) fontStream;
    			FileChannel ttfChannel = fileStream.getChannel();
    			
    			InputStream downloadFormat = FontConverterHelper.getFontHeader(ttfChannel.size(), storageName, fontType);
    			StreamHelper.copyAndCloseSourceStream(this.genericPrinter.getConnection(), downloadFormat);
    			StreamHelper.copyAndCloseSourceStream(this.genericPrinter.getConnection(), fontStream);
    			// The channel is closed after both copies, since the font bytes were already
    			// streamed through the file stream.
    			ttfChannel.close();
    		}
    		else
    		{
    			// Mark and reset let the header helper read from the stream and then rewind it, so
    			// the full font is still sent after the header.
    			if (fontStream.markSupported())
    			{
    				// A read limit of Integer.MAX_VALUE keeps the mark valid however much of the
    				// font the header helper consumes.
    				fontStream.mark(Integer.MAX_VALUE);
    				
    				InputStream downloadFormat = FontConverterHelper.getFontHeader(fontStream, storageName, fontType);
        			StreamHelper.copyAndCloseSourceStream(this.genericPrinter.getConnection(), downloadFormat);
        			
    				// Without this rewind, the bytes the header helper consumed would be missing
    				// from the font data that follows.
    				fontStream.reset();
    				StreamHelper.copyAndCloseSourceStream(this.genericPrinter.getConnection(), fontStream);
    			}
    			else
    			{
    				// For streams that cannot rewind, the whole font is held in memory, because
    				// its length is needed before any of it can be sent.
    				ByteArrayOutputStream dataBuffer = new ByteArrayOutputStream();
    				// Reads a byte at a time until the end of the stream, so the length is the
    				// full size of the font.
    				int nextByte;
    				while ((nextByte = fontStream.read()) != -1){
    		            dataBuffer.write(nextByte);
    				}
    				
    				// The buffer's size is the number of bytes read; 12,345 bytes read gives a
    				// header for 12,345 followed by exactly those bytes from a new stream, since
    				// the original stream is already exhausted.
    				InputStream downloadFormat = FontConverterHelper.getFontHeader(dataBuffer.size(), storageName, fontType);
        			StreamHelper.copyAndCloseSourceStream(this.genericPrinter.getConnection(), downloadFormat);
        			StreamHelper.copyAndCloseSourceStream(this.genericPrinter.getConnection(), new ByteArrayInputStream(dataBuffer.toByteArray()));
    			}
    		}
   } catch (FileNotFoundException e) {
      // Both catch blocks convert the failure the same way, keeping only the localized message, so
      // callers see a ConnectionException for any I/O failure during the download.
      throw new ConnectionException(e.getLocalizedMessage());
   } catch (IOException e) {
       throw new ConnectionException(e.getLocalizedMessage());
    } 
    	
    } 
       
	/**
	 * The storage, store, delete and object-retrieval calls are forwarded to the Link-OS file
	 * helper, which also handles the FTP credentials.
	 */
	@Override
	public List<StorageInfo> getStorageInfo() throws ConnectionException {
		return this.fileUtil.getStorageInfo();
	}


    @Override
    public void storeFileOnPrinter(String sourcePathAndFileName) throws ConnectionException, IOException, ZebraIllegalArgumentException {
        this.fileUtil.storeFileOnPrinter(sourcePathAndFileName);
    }


	@Override
	public void storeFileOnPrinter(String sourceFile, String destName) throws ConnectionException, IOException, ZebraIllegalArgumentException {
		this.fileUtil.storeFileOnPrinter(sourceFile, destName);
	}


    @Override
    public void storeFileOnPrinter(byte[] formatData, String destFileName) throws ConnectionException, ZebraIllegalArgumentException {
        this.fileUtil.storeFileOnPrinter(formatData, destFileName);
    }


    @Override
    public void deleteFile(String printerLocation) throws ConnectionException {
        this.fileUtil.deleteFile(printerLocation);
    }


	@Override
	public byte[] getPrinterDownloadableObjectFromPrinter(String path) throws ConnectionException, ZebraIllegalArgumentException {
		return this.fileUtil.getPrinterDownloadableObjectFromPrinter(path);
	}


	@Override
	public byte[] getObjectFromPrinter(String path) throws ConnectionException, ZebraIllegalArgumentException {
		return this.fileUtil.getObjectFromPrinter(path);
	}


	@Override
	public byte[] getObjectFromPrinterViaFtp(String path, String credentials) throws ConnectionException, ZebraIllegalArgumentException {
		return this.fileUtil.getObjectFromPrinterViaFtp(path, credentials);
	}

    /**
     * The progress-monitor overload is forwarded to the wrapped printer, as is the plain form
     * above.
     */
    @Override
    public void sendFileContents(String filePath, ProgressMonitor monitor) throws ConnectionException {
        this.genericPrinter.sendFileContents(filePath, monitor);
    }

    /**
     * Both firmware overloads go to the updater chosen at construction, and the timeout form
     * passes its millisecond limit through.
     */
    @Override
    public void updateFirmware(String firmwareFile, FirmwareUpdateHandler handler) throws ConnectionException, ZebraPrinterLanguageUnknownException, ZebraIllegalArgumentException, DiscoveryException, TimeoutException, FileNotFoundException
    {
        this.fwDownloader.updateFirmware(firmwareFile, handler);
    }

    @Override
    public void updateFirmware(String firmwareFile, long timeoutMs, FirmwareUpdateHandler handler) throws ConnectionException, ZebraPrinterLanguageUnknownException, ZebraIllegalArgumentException, DiscoveryException, TimeoutException, FileNotFoundException
    {
        this.fwDownloader.updateFirmware(firmwareFile, timeoutMs, handler);
    }
    /**
     * Returns whatever setGetCommunityName last stored, or "public" if it was never called.
     */
    @Override
    public String getGetCommunityName() {
    	return this.getCommunityName;
    }
    
	@Override
	public void setGetCommunityName(String getCommunityName) {
		this.getCommunityName=getCommunityName;
	}
	/**
	 * Only the wrapped printer's connection is replaced; getConnection, getCurrentStatus,
	 * getPortStatus and font downloads read it from there afterwards. When the wrapped printer is
	 * a ZebraPrinterCpcl, its own helpers are rebuilt on the new connection too.
	 */
	@Override
	public void setConnection(Connection connection) {
		genericPrinter.setConnection(connection);
	}
}
