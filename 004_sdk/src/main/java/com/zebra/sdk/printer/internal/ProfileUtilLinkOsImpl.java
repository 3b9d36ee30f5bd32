package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.Profile;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.FileDeletionOption;
import com.zebra.sdk.printer.FirmwareUpdateHandler;
import com.zebra.sdk.printer.ProfileUtil;
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException;
import com.zebra.sdk.printer.ZebraPrinterLinkOs;
import com.zebra.sdk.printer.discovery.DiscoveryException;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.util.internal.FileUtilities;
import com.zebra.sdk.util.internal.ZipUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeoutException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Builds and restores Link-OS profile archives. The archive is a zip holding settings.json, an
 * optional alerts.json and one entry per cloneable printer file. Backups and profiles use the same
 * layout. They differ only in what is deleted first and which setting set is restored.
 */
public class ProfileUtilLinkOsImpl implements ProfileUtil {
    protected final ZebraPrinterLinkOsImpl linkOsPrinter;
    protected String drivePrefix;

    /**
     * 
     * @param linkOsPrinter instance of LinkOS printer
     */
    public ProfileUtilLinkOsImpl(ZebraPrinterLinkOsImpl linkOsPrinter) {
        this.linkOsPrinter = linkOsPrinter;
        // This prefix goes in front of every deletion pattern. For example, "*:*.*" wipes
        // everything and "*:*.ZPL" removes one extension.
        this.drivePrefix = "*:";
    }

    /**
     *
     * @param file Path to the file to created.
     * @throws IOException
     * @throws ZebraIllegalArgumentException
     * @throws ConnectionException
     */
    public void createProfile(String file) throws IOException, ZebraIllegalArgumentException, ConnectionException {
        // One request asks for every setting. The reply is read until the terminator "}}}" arrives
        // or the 10000/2000 waits run out. Those bytes go into settings.json unchanged.
        byte[] settingsData = linkOsPrinter.getConnection().sendAndWaitForResponse("{}{\"allconfig\":null}".getBytes(), 10000, 2000, "}}}");
        createOutputZipFile(file, settingsData);
    }

    /**
     * Create a backup profile from the active settings on the printer.
     *
     * @param file Path to the file to created.
     * @throws IOException
     * @throws ZebraIllegalArgumentException
     * @throws ConnectionException
     */
    public void createBackup(String file) throws IOException, ZebraIllegalArgumentException, ConnectionException {
        // for Linkos backup behaves the same as profile, since it takes all settings
        this.createProfile(file);
    }

    /**
     * Saves the contents of the current profile to a zip file
     *
     * @param fName The name of the file to be created.
     * @param settingsData The settings data to include in the file
     * @throws FileNotFoundException
     * @throws IOException
     * @throws ZebraIllegalArgumentException
     */
    private void createOutputZipFile(String fName, byte[] settingsData) throws FileNotFoundException, IOException, ZebraIllegalArgumentException, ConnectionException {
        // add .zprofile extension if necessary
        String zipFileName = FileUtilities.changeExtension(fName, "zprofile");

        FileOutputStream fos = null;
        ZipOutputStream zos = null;
        try {
            fos = new FileOutputStream(zipFileName);
            zos = new ZipOutputStream(new BufferedOutputStream(fos));
            ZipEntry ze = new ZipEntry("settings.json");
            zos.putNextEntry(ze);
            zos.write(settingsData);
            zos.closeEntry();

            // Alerts are optional. If reading or encoding them fails, alerts.json is left out and
            // the rest of the archive is still written.
            try {
                String alertJson = ProfileHelper.createJson(linkOsPrinter.getConfiguredAlerts());
                ze = new ZipEntry("alerts.json");
                zos.putNextEntry(ze);
                zos.write(alertJson.getBytes());
                zos.closeEntry();
            }
            catch (SettingsException | ZebraIllegalArgumentException e) {
            }

            // Printer files are added last. A ConnectionException here reaches the caller, and the
            // archive still closes with the entries already completed.
            saveFilesToProfile(zos, linkOsPrinter);
        }
        finally {
            // Closing zos first is what finishes the zip. It also closes fos through the buffered
            // wrapper.
            if (zos != null) {
                zos.close();
            }
            if (fos != null) {
                fos.flush();
                fos.close();
            }
        }
    }

    /**
     * Loads up the specified zip file.  The files in the archive will be loaded onto the connected
     * printer.
     *
     * @param profileFileName  The zip file to load
     * @throws IOException
     * @throws ConnectionException
     */
    private void loadCloneOrArchiveImage(String profileFileName, RestoreType type, boolean verbose) throws IOException, ConnectionException {
        // Firmware goes first because its handler may install a reopened connection on
        // linkOsPrinter. Every later step calls linkOsPrinter.getConnection() again, so it uses
        // that connection. Settings are applied before alerts, files and the supplement.
        loadFirmwareFromProfile(profileFileName, verbose);
        restoreSettings(profileFileName, type);
        loadAlertsFromProfile(profileFileName);
        loadFilesFromProfile(profileFileName);
        loadSupplementFromProfile(profileFileName);
    }

    /**
     * Restores the printer to a previous saved state by loading up the specified backup file.
     *
     * @param backupFileName  The backup file to load
     * @param verbose If true, print progress
     * @throws IOException
     * @throws ConnectionException
     */
    public void loadBackup(String backupFileName, boolean verbose) throws IOException, ConnectionException {
        // A backup always starts from a wiped file system, whatever option a profile load would
        // use.
        deleteFilesBeforeLoadingProfile(FileDeletionOption.ALL);
        loadCloneOrArchiveImage(backupFileName, RestoreType.ARCHIVE, verbose);
    }

    @Override
    public void loadBackup(String backupFileName) throws IOException, ConnectionException {
        this.loadBackup(backupFileName, false);
    }

    /**
     * Configures the printer to the state of the specified profile.
     *
     * @param profileFileName The profile to load
     * @param option File deletion option
     * @param verbose If true, print progress
     * @throws IOException
     * @throws ConnectionException
     */
    public void loadProfile(String profileFileName, FileDeletionOption option, boolean verbose) throws IOException, ConnectionException {
        deleteFilesBeforeLoadingProfile(option);
        loadCloneOrArchiveImage(profileFileName, RestoreType.CLONE, verbose);
    }

    /**
     * Configures the printer to the state of the specified profile.
     *
     * @param profileFileName The profile to load
     * @throws IOException
     * @throws ConnectionException
     */
    public void loadProfile(String profileFileName) throws IOException, ConnectionException {
        // The short form deletes nothing before loading.
        this.loadProfile(profileFileName, FileDeletionOption.NONE, false);
    }

    /**
     * Clears out printer files based on the settings specified in the provided deletion option.
     *
     * @param option Deletion options
     */
    private void deleteFilesBeforeLoadingProfile(FileDeletionOption option) {
        // NONE, and any other value, leaves printer files untouched.
        switch (option) {
            case ALL:
                deleteAllFiles();
                break;
            case CLONEABLE:
                deleteAllCloneableFiles();
                break;
            case NONE:
            default:
                break;
        }
    }

    /**
     * Wipes out all the files on the printer.
     *
     */
    private void deleteAllFiles() {
        try {
            // A ConnectionException is caught and dropped, so loading continues even if the wipe
            // was not sent.
            linkOsPrinter.deleteFile(drivePrefix + "*.*");
        }
        catch (ConnectionException e) {
        }
    }

    /**
     * Wipes out all cloneable files on the printer.  Cloneable file definitions are specified in the
     * Command Reference manual.
     *
     */
    private void deleteAllCloneableFiles() {
        // Each extension is deleted with its own command. A failure on one does not stop the rest,
        // and the HashSet gives no fixed order.
        Set<String> cloneableExtensions = new HashSet<String>(Arrays.asList("ZPL", "GRF", "DAT", "BAS", "STO", "PNG", "LBL", "PCX", "BMP", "IMG", "WML", "HTM"));

        for (String fileExtension : cloneableExtensions) {
            try {
                linkOsPrinter.deleteFile(drivePrefix + "*." + fileExtension);
            }
            catch (ConnectionException e) {
            }
        }
    }

    /**
     * Updates the printer with the firmware specified in the profile.
     *
     * @param fileName  The profile file containing the firmware to load
     * @throws IOException
     * @throws ConnectionException
     */
    private void loadFirmwareFromProfile(String fileName, boolean verbose) throws IOException, ConnectionException {
        ZipUtil zipUtil = new ZipUtil(fileName);

        // A profile without firmwareFile.txt skips the update entirely.
        if (zipUtil.containsEntry("firmwareFile.txt")) {
            File firmwareFile = null;
            try {
                // The entry is staged in a temp file because updateFirmware takes a path. The
                // finally block deletes it on success and on failure.
                firmwareFile = File.createTempFile("sdkTmpFwFile", "txt");

                zipUtil.extractEntry(firmwareFile.getAbsolutePath(), "firmwareFile.txt");
                linkOsPrinter.updateFirmware(firmwareFile.getAbsolutePath(), new FirmwareUpdateHandlerVerboseDecorator(verbose, linkOsPrinter.getConnection().toString(), fileName, new FirmwareUpdateHandler() {
                    @Override
                    public void progressUpdate(int percentComplete, int minutesRemaining) {
                    }

                    @Override
                    public void firmwareDownloadComplete() {
                    }

                    @Override
                    public void printerOnline(ZebraPrinterLinkOs printer, String message) {
                        // The printer comes back on the connection reported here. It is opened and
                        // installed on linkOsPrinter so the remaining restore steps talk to it. If
                        // opening fails, the error is dropped and the previous connection stays.
                        Connection conn = printer.getConnection();
                        try {
                            conn.open();
                            linkOsPrinter.setConnection(conn);
                        } catch (ConnectionException e) {
                        }
                    }
                }));
            } catch (ZebraPrinterLanguageUnknownException e) {
                // Checked failures from the update are rethrown as ConnectionException carrying
                // only the original message.
                throw new ConnectionException(e.getMessage());
            } catch (ZebraIllegalArgumentException e) {
                throw new ConnectionException(e.getMessage());
            } catch (DiscoveryException e) {
                throw new ConnectionException(e.getMessage());
            } catch (TimeoutException e) {
                throw new ConnectionException(e.getMessage());
            } finally {
                if (firmwareFile != null) {
                    firmwareFile.delete();
                }
            }
        }
    }

    /**
     * Applies a set of settings to the specified printer.  The input map contains the setting and value pairs.
     *
     * @param profileFileName  The profile file containing the settings to apply
     * @param type  Restore type
     * @throws FileNotFoundException
     * @throws IOException
     * @throws ConnectionException
     */
    private void restoreSettings(String profileFileName, RestoreType type) throws FileNotFoundException, IOException, ConnectionException {
        Map<String, String> settings = new LinkedHashMap<String, String>();
        Profile profile = new Profile(profileFileName);
        try {
            // ARCHIVE restores the archivable setting set and CLONE restores the clonable one.
            settings = type == RestoreType.ARCHIVE ? profile.getArchivableSettingValues() : profile.getClonableSettingValues();
        } catch (SettingsException e) {
            throw new IOException(e.getLocalizedMessage());
        }
        ProfileHelper.handleSpecialCases(settings, type);
        try {
            linkOsPrinter.setSettings(settings);
        } catch (SettingsException e) {
            throw new ConnectionException(e.getLocalizedMessage());
        }
    }

    /**
     * Loads all supporting files from the specified profile onto the given printer.
     *
     * @param profileFileName  The profile file containing the files to load
     * @throws FileNotFoundException
     * @throws IOException
     * @throws ConnectionException
     */
    private void loadFilesFromProfile(String profileFileName) throws FileNotFoundException, IOException, ConnectionException {
        byte[] firmwareData;
        ZipUtil zipUtil = new ZipUtil(profileFileName);

        for (String zipEntryName : zipUtil.getEntryNames()) {
            // Every entry that ProfileHelper does not mark as special is written raw to the
            // printer, in archive order. These are the file entries added by saveFilesToProfile.
            if (!ProfileHelper.isSpecialProfileFile(zipEntryName)) {
                firmwareData = zipUtil.extractEntry(zipEntryName);
                linkOsPrinter.getConnection().write(firmwareData);
            }
        }
    }

    /**
     * Loads supplemental commands from the specified profile onto the given printer.
     *
     * @param profileFileName  The profile file containing the commands to load
     * @throws FileNotFoundException
     * @throws IOException
     * @throws ConnectionException
     */
    private void loadSupplementFromProfile(String profileFileName) throws FileNotFoundException, IOException, ConnectionException {
        ZipUtil zipUtil = new ZipUtil(profileFileName);
        byte[] supplementData = zipUtil.extractEntry("profileSupplement.txt");
        linkOsPrinter.getConnection().write(supplementData);
    }

    private void loadAlertsFromProfile(String profileFileName) throws FileNotFoundException, IOException {
        List alerts = ProfileHelper.getAlertsFromJson(profileFileName);
        try {
            // Existing alerts are removed first, so the profile's alerts replace the current ones
            // rather than add to them. A ConnectionException from either call is dropped.
            linkOsPrinter.removeAllAlerts();
            linkOsPrinter.configureAlerts(alerts);
        } catch(ConnectionException ex) {

        }
    }

    /**
     * For a successful backup or creation of a profile, all appropriate "clonable" files should be retrieved and included in the profile.
     * @param profile zip file path to save to this profile
     * @param thePrinter printer to retrieve file data from.
     * @throws ConnectionException
     * @throws IOException
     * @throws ZebraIllegalArgumentException
     */
    private void saveFilesToProfile(ZipOutputStream profile, ZebraPrinterLinkOs thePrinter) throws ConnectionException, IOException, ZebraIllegalArgumentException {
        String[] fileNames = thePrinter.retrieveFileNames();

        for (int i = 0; i < fileNames.length; i++) {
            if (isCloneable(fileNames[i])) {
                String theFileName = fileNames[i];
                byte[] fileBytes;
                try {
                    fileBytes = thePrinter.getPrinterDownloadableObjectFromPrinter(theFileName);
                    // A file that returns no bytes is left out. A ZebraIllegalArgumentException
                    // skips only that file.
                    if (fileBytes.length > 0) {
                        // The entry is named after the printer file as listed, e.g. "E:LOGO.GRF".
                        ZipEntry ze = new ZipEntry(fileNames[i]);
                        profile.putNextEntry(ze);
                        profile.write(fileBytes);
                        profile.closeEntry();
                    }
                } catch (ZebraIllegalArgumentException e) {
                }
            }
        }
    }

    private boolean isCloneable(String fileName) {
        // Upper-casing means "z:" matches too.
        if (fileName.toUpperCase().startsWith("Z:")) {
            // Z Drive should never be included, (the files are never cloned)
            return false;
        } else {
            return isValidExtension(fileName);
        }
    }

    private boolean isValidExtension(String fileName) {
        Set<String> notCloneableExtensions = new HashSet<String>(Arrays.asList("PAC", "NRD", "BAZ", "BAE", "TTF", "TTE", "TXT", "CSV"));

        // This takes the text after the last dot, so "E:LOGO.GRF" gives "GRF". A name without a
        // dot yields the whole name. The set lookup is case-sensitive, so only upper-case
        // extensions are excluded.
        String extension = fileName.substring(fileName.lastIndexOf('.')+1);

        return !notCloneableExtensions.contains(extension);
    }
}
