/*
 * Represents a printer profile kept as an archive file and serves the same device, file, font and
 * alert interfaces a printer would, but every call reads or rewrites the archive instead of
 * talking to a printer. Settings calls go through a settings list built once from the path in the
 * constructor. Alert calls read the alert list from the profile through ProfileHelper, edit it in
 * memory and commit the whole list back. File and font calls add, extract or delete archive
 * entries through a new ZipUtil per operation, so no archive handle is kept between calls. Calls
 * that need a live printer (sending file contents, FTP, storage info) always throw, and
 * lower-level failures are rethrown as ConnectionException, SettingsException or
 * ZebraIllegalArgumentException carrying only the message.
 */
package com.zebra.sdk.device;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.AlertProvider;
import com.zebra.sdk.printer.FontConverterZpl;
import com.zebra.sdk.printer.FontUtil;
import com.zebra.sdk.printer.PrinterAlert;
import com.zebra.sdk.printer.StorageInfo;
import com.zebra.sdk.printer.internal.ProfileHelper;
import com.zebra.sdk.settings.AlertCondition;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.settings.internal.ZebraSettingsListFromProfile;
import com.zebra.sdk.settings.internal.ZebraSettingsListI;
import com.zebra.sdk.util.internal.FileReader;
import com.zebra.sdk.util.internal.FileUtilities;
import com.zebra.sdk.util.internal.FileWrapper;
import com.zebra.sdk.util.internal.ZipUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Profile implements Device, FileUtil, FontUtil, AlertProvider, FileUtilLinkOs {

    /**
     * Location of the profile archive; every file, font and alert operation reopens it from this
     * path.
     */
    private final String pathToProfile;

    /**
     * Built once in the constructor from the same path; all settings reads and writes below
     * delegate to it.
     */
    private ZebraSettingsListI profileBasedSettingsList = null;

    /**
     * This is profile object to hold a printer profile.
     * @param pathToProfile
     * @throws FileNotFoundException
     */
    public Profile(String pathToProfile) throws FileNotFoundException {
        this.pathToProfile = pathToProfile;
        profileBasedSettingsList = new ZebraSettingsListFromProfile(this.pathToProfile);
    }

    /**
     * Adds a supplement section to the profile. When the profile is being loaded on
     * a printer, this supplement will be included.
     *
     * @param profileSupplement
     * @throws IOException
     */
    public void addSupplement(byte[] profileSupplement) throws IOException {
        // Stored under a fixed entry name, so the supplement is found by that name rather than by
        // anything the caller supplies.
        new ZipUtil(pathToProfile).addEntry(
                "profileSupplement.txt", profileSupplement);
    }

    /**
     * Adds a firmware file to the profile. When the profile is being loaded on
     * a printer, this firmware will be included.
     *
     * @param pathToFirmwareFile
     * @throws IOException
     */
    public void addFirmware(String pathToFirmwareFile) throws IOException {
        // Two entries are written: the firmware file's bare name (for example "/tmp/fw/app.zpl"
        // becomes the bytes of "app.zpl" in the platform charset) and its contents.
        // ProfileToMirrorServer reads both back by these same entry names and skips the upload
        // when the name entry is empty.
        new ZipUtil(pathToProfile).addEntry(
                "firmwareFileUserSpecifiedName.txt", new File(pathToFirmwareFile).getName().getBytes());
        new ZipUtil(pathToProfile).addEntry(
                "firmwareFile.txt", new File(pathToFirmwareFile));
    }

    @Override
    public Set<String> getAvailableSettings() throws SettingsException {
        // Names come from the full value map, so each call reads every setting value.
        return getAllSettingValues().keySet();
    }

    @Override
    public String getSettingValue(String settingName) throws SettingsException {
        Map<String, String> settings = getAllSettingValues();
        // An unknown name throws a message-less SettingsException instead of returning null.
        if (!settings.containsKey(settingName))
            throw new SettingsException();
        return settings.get(settingName);
    }

    @Override
    public Map<String, String> getSettingsValues(List<String> listOfSettingNames) throws SettingsException {
        // LinkedHashMap keeps the caller's order; a name requested twice appears once.
        Map<String, String> result = new LinkedHashMap<String, String>();
        Map<String, String> allValues = getAllSettingValues();
        for (String name : listOfSettingNames) {
            // Names the profile does not hold are dropped silently, so the result can be smaller
            // than the request.
            if (allValues.containsKey(name)) {
                result.put(name, allValues.get(name));
            }
        }
        return result;
    }

    @Override
    public Map<String, String> getAllSettingValues() throws SettingsException {
        return profileBasedSettingsList.getAllSettingValues();
    }

    @Override
    public void setSetting(String setting, String value) throws SettingsException {
        profileBasedSettingsList.setSetting(setting, value);
    }

    @Override
    public void setSettings(Map<String, String> settings) throws SettingsException {
        profileBasedSettingsList.setSettings(settings);
    }

    @Override
    public String getSettingRange(String setting) throws SettingsException {
        try {
            // Any failure from the settings list, checked or not, becomes a SettingsException
            // holding only its localized message; the three checks below wrap failures the same
            // way.
            return profileBasedSettingsList.getSettingRange(setting);
        } catch (Exception e) {
            throw new SettingsException(e.getLocalizedMessage());
        }
    }

    @Override
    public boolean isSettingValid(String setting, String value) throws SettingsException {
        try {
            return profileBasedSettingsList.isSettingValid(setting, value);
        } catch (Exception e) {
            throw new SettingsException(e.getLocalizedMessage());
        }
    }

    @Override
    public boolean isSettingReadOnly(String setting) throws SettingsException {
        try {
            return profileBasedSettingsList.isSettingReadOnly(setting);
        } catch (Exception e) {
            throw new SettingsException(e.getLocalizedMessage());
        }
    }

    @Override
    public boolean isSettingWriteOnly(String setting) throws SettingsException {
        try {
            return profileBasedSettingsList.isSettingWriteOnly(setting);
        } catch (Exception e) {
            throw new SettingsException(e.getLocalizedMessage());
        }
    }


    /**
     * Collects the current value of every setting that passes shouldArchive; only a failure
     * listing the names escapes, while a failure on one setting drops just that setting.
     */
    public Map<String, String> getArchivableSettingValues() throws SettingsException {
        Map<String, String> result = new LinkedHashMap<String, String>();
        for (String name : getAvailableSettings()) {
            // Some of these operations will throw.
            // A failure on an individual setting is skipped so the
            // rest of the list is still built.
            try {
                if (shouldArchive(name)) {
                    // getValue can also fail with ZebraIllegalArgumentException or
                    // ConnectionException, which are swallowed below like SettingsException.
                    result.put(name, profileBasedSettingsList.getValue(name));
                }
            } catch (SettingsException e) {
            } catch (ZebraIllegalArgumentException e) {
            } catch (ConnectionException e) {
            }
        }
        return result;
    }

    private boolean shouldArchive(String name) throws SettingsException {
        // A setting qualifies only when it is archivable and both readable and writable, so
        // read-only and write-only settings never enter the result.
        return profileBasedSettingsList.isSettingArchivable(name)
                && false == profileBasedSettingsList.isSettingWriteOnly(name)
                && false == profileBasedSettingsList.isSettingReadOnly(name);
    }

    private boolean shouldClone(String name) throws SettingsException {
        // Same rule as shouldArchive, but keyed on the clonable flag.
        return profileBasedSettingsList.isSettingClonable(name)
                && false == profileBasedSettingsList.isSettingWriteOnly(name)
                && false == profileBasedSettingsList.isSettingReadOnly(name);
    }

    /**
     * Source of the values ProfileToMirrorServer turns into its settings command; failures on
     * single settings are skipped in the same way as for archivable values.
     */
    public Map<String, String> getClonableSettingValues() throws SettingsException {
        Map<String, String> result = new LinkedHashMap<String, String>();
        for (String name : getAvailableSettings()) {
            // Some of these operations will throw.
            // A failure on an individual setting is skipped so the
            // rest of the list is still built.
            try {
                if (shouldClone(name)) {
                    result.put(name, profileBasedSettingsList.getValue(name));
                }
            } catch (SettingsException e) {
            } catch (ZebraIllegalArgumentException e) {
            } catch (ConnectionException e) {
            }
        }
        return result;
    }

    @Override
    public List<PrinterAlert> getConfiguredAlerts() throws ZebraIllegalArgumentException {
        try {
            // Any failure reading or parsing the stored alerts, including runtime exceptions,
            // becomes a ZebraIllegalArgumentException.
            return ProfileHelper.getAlertsFromJson(pathToProfile);
        } catch (Exception e) {
            throw new ZebraIllegalArgumentException(e.getMessage());
        }
    }

    @Override
    public void configureAlert(PrinterAlert newAlert) throws ConnectionException {
        try {

            // Read-modify-write of the whole alert list: read, drop the matching entry, append the
            // new alert unless it is an unset one, then commit.
            List<PrinterAlert> existingAlerts = ProfileHelper.getAlertsFromJson(pathToProfile);

            // Remove the alert being configured (if it's an exact match) before adding it.
            for (int i = 0; i < existingAlerts.size(); i++) {

                PrinterAlert existingAlert = existingAlerts.get(i);

                // The loop stops at the first match, so at most one existing entry is replaced per
                // call.
                if (isMatchingAlert(existingAlert, newAlert)) {
                    existingAlerts.remove(i);
                    break;
                }
            }

            // An alert with neither onSet nor onClear acts as a delete: the match is removed above
            // and nothing is added back. removeAlert relies on this.
            boolean isUnset = newAlert.isOnSet() == false && newAlert.isOnClear() == false;

            if (false == isUnset) {
                existingAlerts.add(newAlert);
            }

            ProfileHelper.commitAlertsToProfile(pathToProfile, existingAlerts);
        } catch (Exception e) {
            // Any failure, including a JSON parse error, is reported as ConnectionException.
            throw new ConnectionException(e.getLocalizedMessage());
        }
    }

    private boolean isMatchingAlert(PrinterAlert iterationAlert, PrinterAlert alertBeingConfigured) {

        // Condition and destination are compared with ==, so they must be the same instances, not
        // merely equal values.
        boolean conditionAndDestinationMatch = alertBeingConfigured.getCondition() == iterationAlert.getCondition()
                && alertBeingConfigured.getDestination() == iterationAlert.getDestination();

        // Condition does match?
        // Is it an SGD condition whose SGD names differ?
        boolean isSgdAndDoesNotCompare = conditionAndDestinationMatch
                && alertBeingConfigured.getCondition() == AlertCondition.SGD_SET
                && false == iterationAlert.getSgdName().equals(alertBeingConfigured.getSgdName());

        // Don't decide to remove the alert
        // unless all of our conditions are passed.
        boolean shouldRemove = conditionAndDestinationMatch && false == isSgdAndDoesNotCompare;

        // Matches on condition and destination, except that two SGD_SET alerts also need equal SGD
        // names; for example SGD_SET alerts for "a" and "b" with the same destination both stay,
        // while two alerts for another condition with the same destination match whatever their
        // SGD names.
        return shouldRemove;
    }

    @Override
    public void configureAlerts(List<PrinterAlert> alerts) throws ConnectionException {
        // Each alert is its own read-modify-write of the profile, so a failure part way through
        // leaves the earlier alerts already committed.
        for (PrinterAlert alert : alerts) {
            configureAlert(alert);
        }
    }

    @Override
    public void removeAlert(PrinterAlert alertToRemove) throws ConnectionException {
        // A null alert is ignored; otherwise an alert that is neither on set nor on clear removes the match
        if (alertToRemove instanceof PrinterAlert) {
            // Only condition and destination are taken from the argument, since configureAlert
            // matches on those; both flags are false so configureAlert removes rather than adds.
            PrinterAlert unsetAlert = new PrinterAlert(alertToRemove.getCondition(), alertToRemove.getDestination(), false, false, "", 0, false);
            configureAlert(unsetAlert);
        }
    }

    /**
     * Clears all alerts from the profile.
     *
     * @throws ConnectionException
     */
    @Override
    public void removeAllAlerts() throws ConnectionException {
        // Replaces the stored list with an empty one without reading what was there.
        List<PrinterAlert> emptyAlertList = new ArrayList<PrinterAlert>();

        try {
            ProfileHelper.commitAlertsToProfile(pathToProfile, emptyAlertList);
        } catch (IOException e) {
            throw new ConnectionException(e.getLocalizedMessage());
        }
    }

    @Override
    public void sendFileContents(String filePath) throws IllegalStateException {
        // Always throws; a profile cannot receive raw file contents.
        throw new IllegalStateException("sendFileContents is not valid for profiles");
    }

    @Override
    public void sendFileContents(String filePath, ProgressMonitor progressMonitor) {
        throw new IllegalStateException("sendFileContents is not valid for profiles");
    }

    @Override
    public void downloadTtfFont(String path, String fontName) throws ConnectionException {
        // The font is converted completely into memory before the archive is opened, then stored
        // as an entry named fontName; the other three font methods follow the same path.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        FontConverterZpl.saveAsTtfPrinterFont(path, baos, fontName);
        try {
            new ZipUtil(pathToProfile).addEntry(fontName, baos.toByteArray());
        } catch (IOException e) {
            throw new ConnectionException(e.getLocalizedMessage());
        }
    }

    @Override
    public void downloadTteFont(String path, String fontName) throws ConnectionException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        FontConverterZpl.saveAsTtePrinterFont(path, baos, fontName);
        try {
            new ZipUtil(pathToProfile).addEntry(fontName, baos.toByteArray());
        } catch (IOException e) {
            throw new ConnectionException(e.getLocalizedMessage());
        }
    }

    @Override
    public void downloadTtfFont(InputStream inputStream, String fontName)
            throws ConnectionException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        FontConverterZpl.saveAsTtfPrinterFont(inputStream, baos, fontName);
        try {
            new ZipUtil(pathToProfile).addEntry(fontName, baos.toByteArray());
        } catch (IOException e) {
            throw new ConnectionException(e.getLocalizedMessage());
        }
    }

    @Override
    public void downloadTteFont(InputStream inputStream, String fontName)
            throws ConnectionException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        FontConverterZpl.saveAsTtePrinterFont(inputStream, baos, fontName);
        try {
            new ZipUtil(pathToProfile).addEntry(fontName, baos.toByteArray());
        } catch (IOException e) {
            throw new ConnectionException(e.getLocalizedMessage());
        }
    }

    /**
     * Gets the names of the files stored in the profile, excluding the profile's special files.
     *
     * @return The file names.
     * @throws ZebraIllegalArgumentException if the profile cannot be read to its end
     */
    @Override
    public String[] retrieveFileNames() throws ZebraIllegalArgumentException {
        List<String> listOfEntryNames;
        try {
            // Any IOException while listing entries becomes a ZebraIllegalArgumentException.
            listOfEntryNames = new ZipUtil(pathToProfile).getEntryNames();
        } catch (IOException e) {
            throw new ZebraIllegalArgumentException(e.getLocalizedMessage());
        }

        List<String> listWithoutSpecialFiles = new ArrayList<String>();
        for (String entryName : listOfEntryNames) {
            // Entries that ProfileHelper classifies as special profile files are hidden from
            // callers.
            if (false == ProfileHelper.isSpecialProfileFile(entryName)) {
                listWithoutSpecialFiles.add(entryName);
            }
        }

        return listWithoutSpecialFiles.toArray(new String[0]);
    }

    /**
     * Retrieves a list of file names that match the provided extensions.
     *
     * @param fileExtensions The list of extensions used to match and filter the
     *                       files in the profile.
     * @return The matching file names; empty if no extensions are given.
     */
    @Override
    public String[] retrieveFileNames(String[] fileExtensions) throws ZebraIllegalArgumentException {
        List<String> returnCollection = new ArrayList<String>();

        // A null extension array yields an empty result, not every file.
        if (null != fileExtensions) {
            String[] listOfFilenames = retrieveFileNames();
            for (String fileName : listOfFilenames) {
                for (String fileExtension : fileExtensions) {
                    // Case-insensitive match on "." plus the extension: "LOGO.GRF" matches "grf".
                    // There is no break, so a name matching two listed extensions (such as "grf"
                    // and "GRF") is added twice.
                    if (fileName.toLowerCase().endsWith("." + fileExtension.toLowerCase())) {
                        returnCollection.add(fileName);
                    }
                }
            }
        }

        return returnCollection.toArray(new String[0]);
    }

    @Override
    public void storeFileOnPrinter(String filePath)
            throws ConnectionException, ZebraIllegalArgumentException {
        // The stored entry name is derived from the path by FileUtilities.
        storeFileOnPrinter(filePath, FileUtilities
                .GetFileNameOnPrinter(filePath));
    }

    @Override
    public void storeFileOnPrinter(String filePath, String fileName) throws ConnectionException {

        // The whole file is read into memory before being stored.
        byte[] fileContents = FileReader.toByteArray(filePath);
        storeFileOnPrinter(fileContents, fileName);
    }

    @Override
    public void storeFileOnPrinter(byte[] fileContents, String fileName) throws ConnectionException {

        try {
            // Contents are stored wrapped in a CISDF header; getObjectFromPrinter removes it on
            // read, while getPrinterDownloadableObjectFromPrinter returns the wrapped bytes as
            // stored.
            new ZipUtil(pathToProfile).addEntry(fileName,
                    FileWrapper.wrapFileWithCisdfHeader(fileContents, fileName));
        } catch (IOException e) {
            throw new ConnectionException(e.getLocalizedMessage());
        }
    }

    @Override
    public void deleteFile(String filePathOnPrinter) throws ConnectionException {

        try {
            // Removal is delegated to ProfileHelper; any failure is reported as
            // ConnectionException.
            ProfileHelper.deleteFileFromProfile(pathToProfile, filePathOnPrinter);
        } catch (Exception e) {
            throw new ConnectionException(e.getLocalizedMessage());
        }
    }

    @Override
    public byte[] getObjectFromPrinter(String fileName) throws ZebraIllegalArgumentException {
        byte[] worksOnLinkOs;

        try {
            worksOnLinkOs = new ZipUtil(pathToProfile).extractEntry(fileName);
        } catch (FileNotFoundException e) {
            throw new ZebraIllegalArgumentException(e.getLocalizedMessage());
        } catch (IOException e) {
            throw new ZebraIllegalArgumentException(e.getLocalizedMessage());
        }

        // The extension is the text after the last '.'; with no dot, lastIndexOf gives -1 and
        // substring(0) tests the whole name as the extension.
        int period = fileName.lastIndexOf('.');
        byte[] stripped = null;
        if (FileWrapper.isHzoExtension(fileName.substring(period + 1))) {
            // HZO entries are decoded from their text form, built with the platform charset; every
            // other entry has its CISDF wrapper stripped.
            stripped = FileWrapper.unwrapHZOResult(fileName, new String(worksOnLinkOs));
        } else {
            stripped = FileWrapper.stripOffCISDFWrapper(worksOnLinkOs);
        }
        return stripped;
    }

    @Override
    public byte[] getObjectFromPrinterViaFtp(String ftpAbsolutePath, String fileName) throws ZebraIllegalArgumentException {
        throw new ZebraIllegalArgumentException("Cannot access a profile over FTP");
    }

    @Override
    public byte[] getPrinterDownloadableObjectFromPrinter(String fileName) throws ZebraIllegalArgumentException {
        try {
            // Returns the raw entry, wrapper included, with no unwrapping.
            return new ZipUtil(pathToProfile).extractEntry(fileName);
        } catch(FileNotFoundException e) {
            throw new ZebraIllegalArgumentException(e.getLocalizedMessage());
        } catch(IOException e) {
            throw new ZebraIllegalArgumentException(e.getLocalizedMessage());
        }
    }

    @Override
    public List<StorageInfo> getStorageInfo() throws ConnectionException {
        // Always throws, since a profile has no printer storage to report.
        throw new ConnectionException("Storage info is not available for a profile");
    }
}
