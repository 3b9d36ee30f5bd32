package com.zebra.sdk.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zebra.sdk.printer.PrinterAlert;
import com.zebra.sdk.settings.AlertCondition;
import com.zebra.sdk.settings.AlertDestination;
import com.zebra.sdk.settings.internal.JsonHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A profile sent to a mirror server: an FTP server (Apache FtpServer) on 127.0.0.1, on the FTP
 * port the code connects to (21; the tests run as root in a network namespace of their own).
 */
public class ProfileToMirrorServerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private FtpServer server;

    /** Starts the mirror server with user "mirror" at <code>home</code>. */
    private void startMirror(File home) throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(21);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("mirror");
        user.setPassword("secret");
        user.setHomeDirectory(home.getPath());
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        factory.getUserManager().save(user);
        server = factory.createServer();
        server.start();
    }

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void firmwareGoesToApplAndSettingsAlertsAndFilesToCommands() throws Exception {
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
        File stale = new File(home, "files/old/OLD.ZPL");
        stale.getParentFile().mkdirs();
        Files.write(stale.toPath(), new byte[] { 1 });
        startMirror(home);

        new ProfileToMirrorServer(path).sendToMirrorServer("127.0.0.1", "mirror", "secret");

        assertFalse(new File(home, "files/old").exists());
        assertArrayEquals(Files.readAllBytes(firmware.toPath()), Files.readAllBytes(new File(home, "appl/V7.zpl").toPath()));
        assertArrayEquals(JsonHelper.buildSetCommand(profile.getClonableSettingValues()), Files.readAllBytes(new File(home, "commands/settings.txt").toPath()));
        assertEquals("{}{\"alerts.add\":\"PAPER OUT,TCP,Y,N,127.0.0.1,9999,N,\"}", new String(Files.readAllBytes(new File(home, "commands/alerts.txt").toPath()), StandardCharsets.UTF_8));
        assertArrayEquals(new com.zebra.sdk.util.internal.ZipUtil(path).extractEntry("E:LOGO.GRF"), Files.readAllBytes(new File(home, "commands/E:LOGO.GRF").toPath()));
        assertTrue(new File(home, "commands").list().length == 3);
    }
}
