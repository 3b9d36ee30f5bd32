/*
 * Publishes the content of a profile archive to a mirror server over FTP. sendToMirrorServer
 * stores the server address and credentials in fields, then in order empties the server's "appl",
 * "commands" and "files" directories, uploads any firmware to "appl", writes the clonable settings
 * and the alerts as command files in "commands", and uploads every non-special archive entry to
 * "commands". Each FTP helper builds a new FTP object from the stored fields, so they only work
 * after sendToMirrorServer has set them. Settings and alert errors are reported or dropped so
 * later steps still run, while connection and IO errors end the send.
 */
package com.zebra.sdk.device;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.internal.FTP;
import com.zebra.sdk.comm.internal.FtpFileHolder;
import com.zebra.sdk.printer.PrinterAlert;
import com.zebra.sdk.printer.internal.ProfileHelper;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.settings.internal.AlertsUtilLinkOs;
import com.zebra.sdk.settings.internal.ByteArrayOutputConnection;
import com.zebra.sdk.settings.internal.JsonHelper;
import com.zebra.sdk.util.internal.ZipUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ProfileToMirrorServer {

    /**
     * Set on each send call and read by every FTP helper, so one instance sending to two servers
     * at once would mix them.
     */
    private String server;
    private String user;
    private String password;

    /*
     * Path to the profile file.
     */
    private final String pathToProfile;

    /**
     * ProfileToMirrorServer constructor.
     * @param pathToProfile
     * 	Path to the profile file.
     * @throws IOException
     */
    public ProfileToMirrorServer(String pathToProfile) throws IOException {
        // Only stores the path; whether the file exists is checked at send time.
        this.pathToProfile = pathToProfile;
    }

    /**
     * send to mirror server.
     * @param IpAddressOnPrinter
     * 	Mirror server ip address/host name.
     * @param userName
     * 	Server user name.
     * @param thePassword
     * 	Server password.
     * @return
     * list of string.
     * @throws ConnectionException
     * 	Failed to Connect server with user name and password.
     * @throws FileNotFoundException
     * 	file not found.
     * @throws IOException 
     * 	If IO exception raised.
     */
    public List<String> sendToMirrorServer(String IpAddressOnPrinter, String userName, String thePassword) throws ConnectionException, FileNotFoundException, IOException {
        server = IpAddressOnPrinter;
        user = userName;
        password = thePassword;

        List<String> messages = new ArrayList<String>();

        try {
            Profile profile = new Profile(pathToProfile);
            // isFile is also false for a directory, so such a path fails here before the server
            // directories are emptied.
            if (!new File(pathToProfile).isFile()) {
                throw new FileNotFoundException(pathToProfile);
            }

            // Empties "appl", "commands" and "files" first, so only this profile's content remains.
            // This runs once the profile file is known to be there.
            deleteAllFilesOnMirrorServer();

            loadFirmwareFromProfile(profile);

            Map<String, String> clonableSettingValues = profile.getClonableSettingValues();
            // Clonable settings become one set command, uploaded as commands/settings.txt.
            byte[] setSettingsBytes = JsonHelper.buildSetCommand(clonableSettingValues);
            String settings = "settings.txt";

            storeFileViaFtp("commands", setSettingsBytes, settings);
        } catch (SettingsException se) {
            // The returned list holds only these messages, so an empty list means the settings
            // step did not fail.
            messages.add(se.getLocalizedMessage());
        }

        try {
            // Failures of these two kinds are dropped silently and no alerts.txt is uploaded.
            loadAlertsFromProfile(pathToProfile);
        } catch (UnsupportedEncodingException e) {
        } catch (SettingsException e) {
        }

        loadFilesFromProfile(pathToProfile);
        return messages;
    }

    private void loadFirmwareFromProfile(Profile profile) throws ConnectionException, FileNotFoundException, IOException {
        ZipUtil zu = new ZipUtil(pathToProfile);
        byte[] userSpecFwnameBytes = zu.extractEntry("firmwareFileUserSpecifiedName.txt");
        String fwName = new String(userSpecFwnameBytes);
        // An empty stored name means no firmware was added, so "appl" stays empty; otherwise the
        // stored name is the remote file name.
        if (fwName != null && !fwName.isEmpty()) {
            zu = new ZipUtil(pathToProfile);
            InputStream fwStream = zu.getInputStreamToEntry("firmwareFile.txt");
            try {
                if (fwStream != null) {
                    storeFileViaFtp("appl", fwName, fwStream);
                }
            } finally {
                // Closing in finally releases the entry stream even when the upload fails.
                zu.closeStreams();
            }
        }
    }

    private void loadAlertsFromProfile(String pathToProfile) throws SettingsException, ConnectionException, FileNotFoundException, IOException {
        List<PrinterAlert> alerts = ProfileHelper.getAlertsFromJson(pathToProfile);
        ByteArrayOutputConnection connection = new ByteArrayOutputConnection();
        // The alerts are turned into command text by writing them to an in-memory connection and
        // taking what was written.
        AlertsUtilLinkOs.setAlerts(alerts, connection);
        String alertStr = connection.getStuffWrittenOnConnection();

        // Encoded with the platform charset.
        storeFileViaFtp("commands", alertStr.getBytes(), "alerts.txt");
    }

    private void loadFilesFromProfile(String pathToProfile) throws ConnectionException, FileNotFoundException, IOException {
        List<FtpFileHolder> holders = new ArrayList<FtpFileHolder>();
        ZipUtil zu = new ZipUtil(pathToProfile);
        // Each non-special entry is read fully into memory and the whole set goes out in one
        // putFiles batch under its archive name; stored files are sent still wrapped, as stored.
        List<String> entries = zu.getEntryNames();

        for (String entry : entries) {
            if (!ProfileHelper.isSpecialProfileFile(entry)) {
                byte[] bytes = zu.extractEntry(entry);
                InputStream is = new ByteArrayInputStream(bytes);
                holders.add(new FtpFileHolder("commands", entry, is));
            }
        }

        storeFilesViaFtp(holders);
    }

    protected void storeFileViaFtp(String directory, byte[] data, String filename) throws ConnectionException {
        // Each helper opens a new FTP object from the fields set in sendToMirrorServer.
        FTP ftp = new FTP(server, user, password);
        ftp.putFile(directory, filename, data);
    }

    protected void storeFileViaFtp(String directory, String filename, InputStream is) throws ConnectionException {
        FTP ftp = new FTP(server, user, password);
        ftp.putFile(directory, filename, is);
    }

    protected void storeFilesViaFtp(List<FtpFileHolder> list) throws ConnectionException {
        FTP ftp = new FTP(server, user, password);
        ftp.putFiles(list);
    }

    protected void deleteAllFilesOnMirrorServer() throws ConnectionException {
        FTP ftp = new FTP(server, user, password);
        // The same three directories the send step writes into.
        List<String> directories = Arrays.asList("appl", "commands", "files");
        ftp.deleteAllFilesAndSubDirectories(directories);
    }
}
