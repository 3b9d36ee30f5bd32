/*
 * These tests update the firmware of a LabelPrinterStandIn in Link-OS ZPL mode and wait for it to
 * come back reporting the version it was sent. Each test gets a fresh printer and address from
 * @Before, and everything opened through the LabelPrinterJobsTest helpers is collected in started
 * and closed in @After. One test records the handler callbacks while the verbose decorator writes
 * to a captured System.out, then checks the order of the callbacks and the text printed. Another
 * shows that a missing file and a printer that never returns each end in their own exception.
 */
package com.zebra.sdk.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.printer.internal.FirmwareUpdateHandlerVerboseDecorator;
import com.zebra.sdk.stubs.LabelPrinterStandIn;
import com.zebra.sdk.stubs.LabelPrinterStandIn.Mode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Firmware updates of a Link-OS printer against the label printer stand-in, which restarts on the
 * image it is sent.
 */
public class FirmwareUpdateJobsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Collects every connection and printer opened for the test, so stop can close them all even
     * when the test fails.
     */
    private final List<AutoCloseable> started = new ArrayList<AutoCloseable>();
    private LabelPrinterStandIn printer;
    private String address;
    private Connection connection;

    @Before
    public void start() throws Exception {
        printer = LabelPrinterJobsTest.startStandIn(Mode.ZPL_LINK_OS, started);
        address = "TCP:127.0.0.1:" + printer.getPort();
    }

    @After
    public void stop() throws Exception {
        LabelPrinterJobsTest.closeAll(started);
    }

    /** A firmware image for the stand-in, of 40 kB so that it goes in several pieces. */
    private String firmware(String version) throws Exception {
        // 40 * 1024 = 40960 zero bytes follow a header such as "! FW V2.0.0 40960" and CRLF, and
        // the file is written header first, then the body appended.
        byte[] body = new byte[40 * 1024];
        byte[] header = ("! FW " + version + " " + body.length + "\r\n").getBytes(StandardCharsets.US_ASCII);
        File file = folder.newFile(version + ".zpl");
        Files.write(file.toPath(), header);
        Files.write(file.toPath(), body, java.nio.file.StandardOpenOption.APPEND);
        return file.getPath();
    }

    @Test
    public void updateFirmwareBringsThePrinterBackWithTheNewVersion() throws Exception {
        // The 20000 ms limit covers both the download and the wait for the printer to return.
        PrinterUtil.updateFirmware(address, firmware("V2.0.0"), 20000);
        // The new version is read back from the appl.name setting after the restart.
        assertEquals("V2.0.0", printer.getSetting("appl.name"));
    }

    @Test
    public void verboseDecoratorShowsProgressCompletionAndTheReturn() throws Exception {
        final List<String> seen = new ArrayList<String>();
        FirmwareUpdateHandler recorder = new FirmwareUpdateHandler() {
            public void progressUpdate(int bytesWritten, int totalBytes) {
                seen.add(bytesWritten + "/" + totalBytes);
            }
            public void firmwareDownloadComplete() {
                seen.add("complete");
            }
            public void printerOnline(ZebraPrinterLinkOs back, String version) {
                seen.add("online " + version);
            }
        };
        connection = LabelPrinterJobsTest.connect(address, started);
        ZebraPrinterLinkOs linkOs = ZebraPrinterFactory.createLinkOsPrinter(ZebraPrinterFactory.getInstance(connection));
        String path = firmware("V3.1.0");
        // The total counts the header as well as the body, because progress is reported in bytes
        // of the whole file.
        int total = (int) new File(path).length();

        PrintStream out = System.out;
        ByteArrayOutputStream shown = new ByteArrayOutputStream();
        // Output is captured for the decorator's printing, and the finally block restores
        // System.out even if the update throws.
        System.setOut(new PrintStream(shown, true));
        try {
            linkOs.updateFirmware(path, 20000, new FirmwareUpdateHandlerVerboseDecorator(true, connection.toString(), path, recorder));
        } finally {
            System.setOut(out);
        }

        // The last three events are the final progress at the full size, then completion, then the
        // printer online with the new version.
        assertEquals(total + "/" + total, seen.get(seen.size() - 3));
        // More than three events means at least one earlier progress call came before the final
        // one.
        assertTrue(seen.size() > 3);
        assertEquals("complete", seen.get(seen.size() - 2));
        assertEquals("online V3.1.0", seen.get(seen.size() - 1));
        String text = shown.toString();
        assertTrue(text, text.startsWith("FW download progress : ["));
        // The progress bar ends at 100 with its stars filled in.
        assertTrue(text, text.contains("100********]"));
        assertTrue(text, text.contains("accepted firmware file " + path));
        assertTrue(text, text.contains("back online with address " + connection + " and firmware version V3.1.0"));
    }

    @Test
    public void aMissingFileOrAPrinterThatNeverComesBackFails() throws Exception {
        try {
            // A firmware path that does not exist fails with FileNotFoundException.
            PrinterUtil.updateFirmware(address, new File(folder.getRoot(), "none.zpl").getPath(), 5000);
            fail();
        } catch (FileNotFoundException expected) {
        }
        // Setting the restart time to -1 keeps the printer from coming back, so the 2500 ms wait
        // ends in a TimeoutException whose message says it did not come back.
        printer.setRestartMillis(-1);
        try {
            PrinterUtil.updateFirmware(address, firmware("V9.9.9"), 2500);
            fail();
        } catch (TimeoutException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("did not come back"));
        }
    }
}
