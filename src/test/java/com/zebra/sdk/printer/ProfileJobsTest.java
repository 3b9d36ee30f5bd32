/*
 * Checks that a profile or backup taken from one configured label printer can be loaded into fresh
 * ones through PrinterUtil, and that loading a missing profile fails. Each test starts printers
 * through start(), which records them in started so the @After method can close them. configured()
 * gives the source its settings, a paper-out alert and three files. putOldFiles() gives each
 * target two older files, so the file listing read back after a load shows what each deletion
 * option removed. Because the target may still be taking bytes when a load returns, file listings
 * are read through the polling helper fileNames().
 */
package com.zebra.sdk.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.internal.ConnectionBuilderInternal;
import com.zebra.sdk.settings.AlertCondition;
import com.zebra.sdk.settings.AlertDestination;
import com.zebra.sdk.stubs.LabelPrinterStandIn;
import com.zebra.sdk.stubs.LabelPrinterStandIn.Mode;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Profiles and backups made from one label printer stand-in and loaded into another, through
 * PrinterUtil.
 */
public class ProfileJobsTest {

    /** A 1x8 dot graphic, a script and a font, as a printer's user keeps them. */
    static final byte[] LOGO = { 0, 1, 2, (byte) 0xFF, (byte) 0x80, 10, 13, 0x7F };
    static final String SCRIPT = "10 PRINT \"HELLO\"";

    /**
     * JUnit gives each test a fresh directory and deletes it afterwards, so the profile and backup
     * files never leak between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Holds every printer that start() has opened, so that they can be shut down after the test.
     */
    private final List<AutoCloseable> started = new ArrayList<AutoCloseable>();

    /**
     * JUnit runs this after each test even when the test fails, so printers from a failed test are
     * handed over as well.
     */
    @After
    public void stop() throws Exception {
        LabelPrinterJobsTest.closeAll(started);
    }

    private LabelPrinterStandIn start() throws Exception {
        return LabelPrinterJobsTest.startStandIn(Mode.ZPL_LINK_OS, started);
    }

    static String address(LabelPrinterStandIn p) {
        return "TCP:127.0.0.1:" + p.getPort();
    }

    /**
     * A printer set up by its user: settings, an alert and files (stored through the SDK).
     * Also used by the offline profile and mirror server tests.
     */
    static LabelPrinterStandIn configured(LabelPrinterStandIn p, File folder) throws Exception {
        // The connection must be open before the Link-OS printer is made from it; the finally
        // block closes it even if a setting or a store call throws.
        Connection c = ConnectionBuilderInternal.build(address(p));
        c.open();
        try {
            ZebraPrinterLinkOs linkOs = ZebraPrinterFactory.createLinkOsPrinter(ZebraPrinterFactory.getInstance(c));
            // Insertion order is kept, so the settings are sent in the order they are put.
            Map<String, String> settings = new LinkedHashMap<String, String>();
            settings.put("print.tone", "22.0");
            settings.put("media.speed", "6");
            settings.put("device.friendly_name", "SOURCE");
            linkOs.setSettings(settings);
            linkOs.configureAlert(new PrinterAlert(AlertCondition.PAPER_OUT, AlertDestination.TCP, true, false, "127.0.0.1", 9999, false));
            linkOs.storeFileOnPrinter(LOGO, "E:LOGO.GRF");
            linkOs.storeFileOnPrinter(SCRIPT.getBytes(StandardCharsets.US_ASCII), "E:SCRIPT.BAS");
            // Stored under a .TTF name so that assertFilesCopied can check that this file is not
            // carried over.
            linkOs.storeFileOnPrinter(new byte[] { 1, 2, 3 }, "E:FONT.TTF");
        } finally {
            c.close();
        }
        return p;
    }

    /**
     * Both target files get the same small ZPL content. Only the names matter: with CLONEABLE,
     * E:OLD.ZPL is gone but E:KEEP.TTF stays, and with ALL both are gone.
     */
    private void putOldFiles(LabelPrinterStandIn p) throws Exception {
        File old = folder.newFile();
        Files.write(old.toPath(), "^XA^XZ".getBytes(StandardCharsets.US_ASCII));
        PrinterUtil.storeFile(address(p), old.getPath(), "E:OLD.ZPL");
        PrinterUtil.storeFile(address(p), old.getPath(), "E:KEEP.TTF");
    }

    /** The stand-in may still be working on the last bytes when the load returns. */
    static String fileNames(LabelPrinterStandIn p, String expected) throws InterruptedException {
        String names = null;
        // Polls at most 100 times, 20 ms apart (about 2 s). It returns the sorted names in TreeSet
        // form, such as "[E:LOGO.GRF, E:SCRIPT.BAS]". If the listing never matches, the last
        // listing is returned, so the caller's assertEquals shows what was actually present.
        for (int i = 0; i < 100 && !expected.equals(names = new TreeSet<String>(p.getFiles().keySet()).toString()); i++) {
            Thread.sleep(20);
        }
        return names;
    }

    private static void assertFilesCopied(LabelPrinterStandIn from, LabelPrinterStandIn to) {
        assertArrayEquals(from.getFiles().get("E:LOGO.GRF"), to.getFiles().get("E:LOGO.GRF"));
        assertArrayEquals(from.getFiles().get("E:SCRIPT.BAS"), to.getFiles().get("E:SCRIPT.BAS"));
        // Fonts are not cloneable.
        assertFalse(to.getFiles().containsKey("E:FONT.TTF"));
    }

    @Test
    public void aProfileLoadsSettingsAlertsAndFilesWithEachDeletionOption() throws Exception {
        // The profile is written once and then loaded into a new target for each deletion option.
        LabelPrinterStandIn source = configured(start(), folder.getRoot());
        String profile = new File(folder.getRoot(), "clone.zprofile").getPath();
        PrinterUtil.createProfile(address(source), profile);

        // The LinkedHashMap runs the options in the order NONE, CLONEABLE, ALL. Each maps to the
        // sorted file listing expected after the load.
        Map<FileDeletionOption, String> kept = new LinkedHashMap<FileDeletionOption, String>();
        kept.put(FileDeletionOption.NONE, "[E:KEEP.TTF, E:LOGO.GRF, E:OLD.ZPL, E:SCRIPT.BAS]");
        kept.put(FileDeletionOption.CLONEABLE, "[E:KEEP.TTF, E:LOGO.GRF, E:SCRIPT.BAS]");
        kept.put(FileDeletionOption.ALL, "[E:LOGO.GRF, E:SCRIPT.BAS]");
        for (Map.Entry<FileDeletionOption, String> option : kept.entrySet()) {
            LabelPrinterStandIn target = start();
            putOldFiles(target);
            PrinterUtil.loadProfile(address(target), profile, option.getKey(), true);

            // The option's name is the assertion message, so a failure tells which option went
            // wrong.
            assertEquals(option.getKey().toString(), option.getValue(), fileNames(target, option.getValue()));
            assertFilesCopied(source, target);
            assertEquals("22.0", target.getSetting("print.tone"));
            assertEquals("6", target.getSetting("media.speed"));
            // A profile clones; the printer keeps its own name.
            assertEquals("LABELSTANDIN", target.getSetting("device.friendly_name"));
            // The alert set up on the source reaches the target by way of the profile.
            assertEquals(source.getConfiguredAlerts(), target.getConfiguredAlerts());
        }
    }

    @Test
    public void aBackupRestoresItsPrinter() throws Exception {
        // Unlike the profile test, the loop below also expects device.friendly_name to match the
        // source, so a backup carries over the name as well.
        LabelPrinterStandIn source = configured(start(), folder.getRoot());
        String backup = new File(folder.getRoot(), "backup.zprofile").getPath();
        PrinterUtil.createBackup(address(source), backup);

        LabelPrinterStandIn target = start();
        putOldFiles(target);
        PrinterUtil.loadBackup(address(target), backup, true);

        // Neither old file survives a backup load, so E:KEEP.TTF is removed along with E:OLD.ZPL.
        assertEquals("[E:LOGO.GRF, E:SCRIPT.BAS]", fileNames(target, "[E:LOGO.GRF, E:SCRIPT.BAS]"));
        assertFilesCopied(source, target);
        for (String name : Arrays.asList("print.tone", "media.speed", "device.friendly_name")) {
            assertEquals(name, source.getSetting(name), target.getSetting(name));
        }
        assertEquals(source.getConfiguredAlerts(), target.getConfiguredAlerts());
    }

    @Test
    public void loadingAMissingProfileFails() throws Exception {
        LabelPrinterStandIn target = start();
        try {
            // This call uses the overload without the final boolean. The path names a file that
            // was never created.
            PrinterUtil.loadProfile(address(target), new File(folder.getRoot(), "none.zprofile").getPath(), FileDeletionOption.NONE);
            fail();
        } catch (IOException expected) {
            // A profile file that does not exist is reported with this message rather than a
            // file-not-found error.
            assertEquals("Malformed settings data", expected.getMessage());
        }
    }
}
