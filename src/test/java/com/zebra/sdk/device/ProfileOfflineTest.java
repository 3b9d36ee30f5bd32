/*
 * These tests build a profile file from a LabelPrinterStandIn in Link-OS ZPL mode holding one
 * stored graphic. They then edit the profile with Profile and no printer connection. After the
 * edits a fresh Profile is opened on the same path, which shows that each change was written to
 * the file and not only held in memory. Other tests check what is refused: a read-only setting, a
 * file that is no profile, and a profile cut short, which must be left byte for byte as it was.
 * madeProfile is static so the mirror-server test can build the same profile.
 */
package com.zebra.sdk.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.PrinterAlert;
import com.zebra.sdk.printer.PrinterUtil;
import com.zebra.sdk.settings.AlertCondition;
import com.zebra.sdk.settings.AlertDestination;
import com.zebra.sdk.settings.SettingsException;
import com.zebra.sdk.stubs.LabelPrinterStandIn;
import com.zebra.sdk.stubs.LabelPrinterStandIn.Mode;
import com.zebra.sdk.util.internal.ZipUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A profile made from the label printer stand-in, edited with no printer.
 */
public class ProfileOfflineTest {

    /**
     * JUnit creates this folder before each test and deletes it afterwards, so every test writes
     * its own profile.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A profile of a stand-in that keeps a graphic, E:LOGO.GRF. */
    static String madeProfile(File folder) throws Exception {
        String path = new File(folder, "offline.zprofile").getPath();
        // The printer is closed as soon as the profile is written; every later step works from the
        // file alone.
        try (LabelPrinterStandIn printer = new LabelPrinterStandIn(0, Mode.ZPL_LINK_OS)) {
            printer.start();
            String address = "TCP:127.0.0.1:" + printer.getPort();
            File logo = new File(folder, "logo.grf");
            // The bytes include values above 0x7F, so reading them back later checks the exact
            // bytes rather than text.
            Files.write(logo.toPath(), new byte[] { 0, 1, (byte) 0xFE, 0x7F });
            PrinterUtil.storeFile(address, logo.getPath(), "E:LOGO.GRF");
            PrinterUtil.createProfile(address, path);
        }
        return path;
    }

    @Test
    public void aProfileIsEditedAndSavedOffline() throws Exception {
        String path = madeProfile(folder.getRoot());
        Profile profile = new Profile(path);

        // The profile holds the tone read from the printer when it was made.
        assertEquals("15.0", profile.getSettingValue("print.tone"));
        profile.setSetting("print.tone", "20.0");
        // A clonable setting is also archivable, but device.friendly_name is only archivable and
        // appl.name is neither.
        assertTrue(profile.getClonableSettingValues().containsKey("print.tone"));
        assertFalse(profile.getClonableSettingValues().containsKey("device.friendly_name"));
        assertTrue(profile.getArchivableSettingValues().containsKey("device.friendly_name"));
        assertFalse(profile.getArchivableSettingValues().containsKey("appl.name"));

        PrinterAlert alert = new PrinterAlert(AlertCondition.HEAD_OPEN, AlertDestination.UDP, true, true, "127.0.0.1", 6101, false);
        profile.configureAlert(alert);
        profile.configureAlert(new PrinterAlert(AlertCondition.PAPER_OUT, AlertDestination.TCP, true, false, "127.0.0.1", 9999, false));
        // Removing the head-open alert leaves only the paper-out one, which the reopened profile
        // reports.
        profile.removeAlert(alert);

        File firmware = folder.newFile("V7.zpl");
        Files.write(firmware.toPath(), "! FW V7 0\r\n".getBytes(StandardCharsets.US_ASCII));
        // The firmware's file name and its contents are kept as separate entries, checked through
        // ZipUtil below.
        profile.addFirmware(firmware.getPath());
        profile.addSupplement("^XA^FDafter^FS^XZ".getBytes(StandardCharsets.US_ASCII));

        profile.storeFileOnPrinter("10 PRINT".getBytes(StandardCharsets.US_ASCII), "E:PROG.BAS");
        profile.downloadTtfFont(new ByteArrayInputStream(new byte[] { 1, 2, 3 }), "E:MYFONT.TTF");
        // Deleting the font just added leaves only the original graphic and the new program as
        // files.
        profile.deleteFile("E:MYFONT.TTF");

        // Each change is kept in the file: a new Profile on it sees them all.
        Profile saved = new Profile(path);
        assertEquals("20.0", saved.getSettingValue("print.tone"));
        assertEquals(1, saved.getConfiguredAlerts().size());
        assertEquals(AlertCondition.PAPER_OUT, saved.getConfiguredAlerts().get(0).getCondition());
        // Sorting through a TreeSet makes the check independent of the order in which names come
        // back.
        assertEquals("[E:LOGO.GRF, E:PROG.BAS]", new java.util.TreeSet<String>(Arrays.asList(saved.retrieveFileNames())).toString());
        // The lower-case extension "bas" still selects E:PROG.BAS, so the filter ignores case.
        assertEquals("[E:PROG.BAS]", Arrays.toString(saved.retrieveFileNames(new String[] { "bas" })));
        assertArrayEquals(new byte[] { 0, 1, (byte) 0xFE, 0x7F }, saved.getObjectFromPrinter("E:LOGO.GRF"));
        assertEquals("10 PRINT", new String(saved.getObjectFromPrinter("E:PROG.BAS"), StandardCharsets.US_ASCII));
        // A file that is not text, ending in a space, comes back as it went in.
        saved.storeFileOnPrinter(new byte[] { 'A', (byte) 0xE9, ' ' }, "E:BIN.BAS");
        assertArrayEquals(new byte[] { 'A', (byte) 0xE9, ' ' }, new Profile(path).getObjectFromPrinter("E:BIN.BAS"));
        ZipUtil zip = new ZipUtil(path);
        // The profile is a zip archive, so its entries can be read directly by name.
        assertEquals("V7.zpl", zip.getEntryContents("firmwareFileUserSpecifiedName.txt"));
        assertEquals("! FW V7 0\r\n", zip.getEntryContents("firmwareFile.txt"));
        assertEquals("^XA^FDafter^FS^XZ", zip.getEntryContents("profileSupplement.txt"));
    }

    @Test
    public void readOnlySettingsAndFilesThatAreNoProfileAreRefused() throws Exception {
        Profile profile = new Profile(madeProfile(folder.getRoot()));
        try {
            profile.setSetting("appl.name", "V9");
            fail();
        } catch (SettingsException expected) {
            // A read-only setting is refused with a message naming it.
            assertEquals("Setting [appl.name] is read only.", expected.getMessage());
        }
        File notes = folder.newFile("notes.txt");
        // Plain text, even text that looks like a setting, is refused as a profile when it is
        // read.
        Files.write(notes.toPath(), "print.tone=20".getBytes(StandardCharsets.US_ASCII));
        try {
            new Profile(notes.getPath()).getSettingValue("print.tone");
            fail();
        } catch (SettingsException expected) {
        }
    }

    @Test
    public void aProfileThatCannotBeReadToItsEndIsLeftAsItIs() throws Exception {
        String path = madeProfile(folder.getRoot());
        byte[] whole = Files.readAllBytes(new File(path).toPath());
        // Cut inside the last entry's name, after its 30-byte header: the entries before it still
        // read.
        int last = whole.length - 4;
        while (!(whole[last] == 'P' && whole[last + 1] == 'K' && whole[last + 2] == 3 && whole[last + 3] == 4)) {
            last--;
        }
        byte[] cut = Arrays.copyOf(whole, last + 32);
        Files.write(new File(path).toPath(), cut);
        try {
            // Storing a file into the cut profile fails, and the file is left exactly as it was
            // cut.
            new Profile(path).storeFileOnPrinter("10 PRINT".getBytes(StandardCharsets.US_ASCII), "E:PROG.BAS");
            fail("the profile is not read to its end");
        } catch (ConnectionException expected) {
        }
        assertArrayEquals(cut, Files.readAllBytes(new File(path).toPath()));
        try {
            // Listing names fails rather than returning only the entries that could be read.
            new Profile(path).retrieveFileNames();
            fail("the names read are not all the profile's");
        } catch (ZebraIllegalArgumentException expected) {
        }
    }
}
