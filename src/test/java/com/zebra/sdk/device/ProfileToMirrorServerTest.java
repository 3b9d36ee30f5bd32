/*
 * This test sends a profile to an FTP mirror server started by LabelPrinterStandIn.startFtp on a
 * home folder with appl, commands and files directories. The FTP port property points the send at
 * that server; @After clears it and closes the server. Firmware is expected to land in appl, and
 * the settings, alerts and each stored file in commands. An existing files subfolder is removed by
 * a successful send, but it stays when the profile is missing.
 */
package com.zebra.sdk.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zebra.sdk.comm.internal.FTP;
import com.zebra.sdk.printer.PrinterAlert;
import com.zebra.sdk.settings.AlertCondition;
import com.zebra.sdk.settings.AlertDestination;
import com.zebra.sdk.settings.internal.JsonHelper;
import com.zebra.sdk.stubs.LabelPrinterStandIn;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A profile sent to a mirror server: the label stand-in's FTP server on a free port of 127.0.0.1,
 * which the code is pointed at by the FTP port property.
 */
public class ProfileToMirrorServerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set only once the server has started, so stop closes it only when there is one.
     */
    private LabelPrinterStandIn.FtpSite server;

    @After
    public void stop() {
        // Clearing the property keeps later tests from being pointed at a closed port.
        System.clearProperty(FTP.PORT_PROPERTY);
        if (server != null) {
            server.close();
        }
    }

    @Test
    public void firmwareGoesToApplAndSettingsAlertsAndFilesToCommands() throws Exception {
        // The profile is built in its own subfolder, so it does not share a directory with the
        // mirror home.
        String path = ProfileOfflineTest.madeProfile(folder.newFolder("profile"));
        Profile profile = new Profile(path);
        profile.configureAlert(new PrinterAlert(AlertCondition.PAPER_OUT, AlertDestination.TCP, true, false, "127.0.0.1", 9999, false));
        File firmware = folder.newFile("V7.zpl");
        Files.write(firmware.toPath(), "! FW V7 0\r\n".getBytes(StandardCharsets.US_ASCII));
        profile.addFirmware(firmware.getPath());

        File home = folder.newFolder("mirror");
        for (String dir : new String[] { "appl", "commands", "files" }) {
            new File(home, dir).mkdir();
        }
        // A stale file one level below files shows whether the send clears that tree.
        File stale = new File(home, "files/old/OLD.ZPL");
        stale.getParentFile().mkdirs();
        Files.write(stale.toPath(), new byte[] { 1 });
        server = LabelPrinterStandIn.startFtp(home);
        System.setProperty(FTP.PORT_PROPERTY, String.valueOf(server.port));

        // A profile that is not there is reported before the mirror server is touched.
        try {
            // A missing profile raises FileNotFoundException, and the stale file is still there
            // afterwards.
            new ProfileToMirrorServer(new File(folder.getRoot(), "none.zprofile").getPath()).sendToMirrorServer("127.0.0.1", "mirror", "secret");
            fail("a profile that is not there");
        } catch (FileNotFoundException e) {
            assertTrue(stale.exists());
        }

        new ProfileToMirrorServer(path).sendToMirrorServer("127.0.0.1", "mirror", "secret");

        assertFalse(new File(home, "files/old").exists());
        assertArrayEquals(Files.readAllBytes(firmware.toPath()), Files.readAllBytes(new File(home, "appl/V7.zpl").toPath()));
        // The settings file holds exactly the set command that JsonHelper builds from the
        // profile's clonable settings.
        assertArrayEquals(JsonHelper.buildSetCommand(profile.getClonableSettingValues()), Files.readAllBytes(new File(home, "commands/settings.txt").toPath()));
        assertEquals("{}{\"alerts.add\":\"PAPER OUT,TCP,Y,N,127.0.0.1,9999,N,\"}", new String(Files.readAllBytes(new File(home, "commands/alerts.txt").toPath()), StandardCharsets.UTF_8));
        // Each file stored in the profile is written under its printer name, here E:LOGO.GRF.
        assertArrayEquals(new com.zebra.sdk.util.internal.ZipUtil(path).extractEntry("E:LOGO.GRF"), Files.readAllBytes(new File(home, "commands/E:LOGO.GRF").toPath()));
        // commands holds exactly three entries: the settings file, the alerts file and the one
        // graphic.
        assertTrue(new File(home, "commands").list().length == 3);
    }
}
