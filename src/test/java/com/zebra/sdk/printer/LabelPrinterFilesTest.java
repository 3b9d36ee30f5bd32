package com.zebra.sdk.printer;

import static com.zebra.sdk.printer.LabelPrinterJobsTest.await;
import static com.zebra.sdk.printer.LabelPrinterJobsTest.closeAll;
import static com.zebra.sdk.printer.LabelPrinterJobsTest.connect;
import static com.zebra.sdk.printer.LabelPrinterJobsTest.startStandIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.internal.FTP;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.graphics.ZebraImageI;
import com.zebra.sdk.graphics.internal.ZebraImageInternal;
import com.zebra.sdk.printer.internal.TemplateInfo;
import com.zebra.sdk.stubs.LabelPrinterStandIn;
import com.zebra.sdk.util.internal.FileWrapper;
import com.zebra.sdk.stubs.LabelPrinterStandIn.Mode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The file, stored format, image, font and XML printing jobs against the label printer
 * stand-in's file store and FTP side.
 */
public class LabelPrinterFilesTest {

    /** A ZPL format stored as E:ADDR.ZPL, with two named variable fields. */
    private static final String FORMAT = "^XA^DFE:ADDR.ZPL^FS^FO20,20^A0N,30,30^FN1\"name\"^FS^FO20,60^A0N,30,30^FN2\"city\"^FS^XZ";

    /**
     * Holds the local files that storeFile, printImage and the XML printer read; names must differ
     * within a test because newFile refuses a name already used.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Everything a test opens, in opening order; stop closes them through closeAll.
     */
    private final List<AutoCloseable> started = new ArrayList<AutoCloseable>();
    private LabelPrinterStandIn printer;
    private String address;

    @Before
    public void start() throws Exception {
        printer = startStandIn(Mode.ZPL_LINK_OS, started);
        address = "TCP:127.0.0.1:" + printer.getPort();
    }

    @After
    public void stop() throws Exception {
        closeAll(started);
    }

    /**
     * Opens a new connection, lets ZebraPrinterFactory pick the printer type, then wraps it as
     * Link-OS; the connection joins started so it is closed after the test.
     */
    private ZebraPrinterLinkOs open() throws Exception {
        return ZebraPrinterFactory.createLinkOsPrinter(ZebraPrinterFactory.getInstance(connect(address, started)));
    }

    private Supplier<Boolean> stored(String name, byte[] data) {
        return () -> {
            try {
                return Arrays.equals(data, printer.getFile(name));
            } catch (IOException e) {
                return false;
            }
        };
    }

    /**
     * Writes data to a new file in the temporary folder and returns it; callers that pass no
     * printer name rely on this file name's extension.
     */
    private File file(String name, byte[] data) throws IOException {
        File f = folder.newFile(name);
        Files.write(f.toPath(), data);
        return f;
    }

    /** An 8 x 2 PNG whose left half is black: each row is the byte F0. */
    private File png() throws IOException {
        // Uses new File rather than newFile so png can be called more than once in a test; a
        // second call just rewrites the same image.
        File f = new File(folder.getRoot(), "logo.png");
        ImageIO.write(image(), "png", f);
        return f;
    }

    /**
     * Builds the picture pixel by pixel, with x 0 to 3 black and 4 to 7 white. Packed one bit per
     * dot with black set, each row is 11110000, the byte F0, so the whole image is the two bytes
     * F0 F0.
     */
    private static BufferedImage image() {
        BufferedImage image = new BufferedImage(8, 2, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 2; y++) {
                image.setRGB(x, y, x < 4 ? 0x000000 : 0xFFFFFF);
            }
        }
        return image;
    }

    /**
     * Wraps a BufferedImage as a ZebraImageI so the printer methods can take an in-memory image
     * without a file; only width, height and the backing image are supplied.
     */
    private static ZebraImageI zebraImage(BufferedImage image) {
        return new ZebraImageInternal() {
            @Override
            public BufferedImage getBufferedImage() {
                return image;
            }

            @Override
            public int getWidth() {
                return image.getWidth();
            }

            @Override
            public int getHeight() {
                return image.getHeight();
            }
        };
    }

    @Test
    public void storeFileKeepsTheFileUnderItsNameOrItsShortName() throws Exception {
        byte[] data = "^XA^FO10,10^FDstored^FS^XZ".getBytes(StandardCharsets.US_ASCII);
        // With an explicit printer name, the file goes under that name on drive R.
        PrinterUtil.storeFile(address, file("label.zpl", data).getPath(), "R:LABEL.ZPL");
        // With null, the name comes from the local file name: the test expects shipping-label.zpl
        // to land as E:SHIPPING.ZPL.
        PrinterUtil.storeFile(address, file("shipping-label.zpl", data).getPath(), null);
        await(stored("R:LABEL.ZPL", data));
        await(stored("E:SHIPPING.ZPL", data));
    }

    @Test
    public void aCpclPrinterListsTheFilesItIsSent() throws Exception {
        printer.close();
        printer = startStandIn(Mode.CPCL, started);
        address = "TCP:127.0.0.1:" + printer.getPort();
        Connection connection = connect(address, started);
        connection.write(FileWrapper.wrapFileWithCisdfHeader(new byte[] {1, 2, 3}, "E:LOGO.PCX"));
        await(stored("E:LOGO.PCX", new byte[] {1, 2, 3}));
        // retrieveFileNames, on the CPCL printer made from the same connection, lists that one
        // file.
        assertEquals(Arrays.asList("E:LOGO.PCX"), Arrays.asList(ZebraPrinterFactory.getInstance(connection).retrieveFileNames()));
    }

    @Test
    public void aDzDownloadIsStoredWithoutItsHeader() throws Exception {
        byte[] data = "stored by ~DZ".getBytes(StandardCharsets.US_ASCII);
        // wrapFile builds the download the test name calls ~DZ; the stored copy must equal data
        // exactly, with the header left out.
        PrinterUtil.sendContents(address, FileWrapper.wrapFile(data, "E:NOTES.TXT", false, false));
        await(stored("E:NOTES.TXT", data));
    }

    @Test
    public void listFilesKeepsTheExtensionAsked() throws Exception {
        PrinterUtil.storeFile(address, file("a.zpl", new byte[] {'^', 'X', 'A'}).getPath(), "E:A.ZPL");
        PrinterUtil.storeFile(address, file("b.txt", new byte[] {'b'}).getPath(), "E:B.TXT");
        // Waits only for the second file and relies on the first having arrived by then.
        await(stored("E:B.TXT", new byte[] {'b'}));
        // The *.ZPL pattern keeps E:A.ZPL and drops E:B.TXT, and the name comes back with its
        // extension.
        assertEquals(Arrays.asList("E:A.ZPL"), Arrays.asList(PrinterUtil.listFiles(address, "*.ZPL")));
    }

    @Test
    public void getObjectFromPrinterReturnsTheBytesStored() throws Exception {
        // Reads the PNG bytes from disk first; the later png call rewrites the same file, so these
        // bytes match what gets stored.
        byte[] png = Files.readAllBytes(png().toPath());
        byte[] text = "line one\r\nline two".getBytes(StandardCharsets.US_ASCII);
        PrinterUtil.storeFile(address, png().getPath(), "E:LOGO.PNG");
        PrinterUtil.storeFile(address, file("notes.txt", text).getPath(), "E:NOTES.TXT");
        await(stored("E:NOTES.TXT", text));
        // PNG comes back as ^HZO XML, TXT through file.type.
        assertArrayEquals(png, PrinterUtil.getObjectFromPrinter(address, "E:LOGO.PNG"));
        assertArrayEquals(text, PrinterUtil.getObjectFromPrinter(address, "E:NOTES.TXT"));
    }

    @Test
    public void getObjectFromPrinterViaFtpReachesThePrintersFtpServer() throws Exception {
        byte[] data = "^XA^FDftp^FS^XZ".getBytes(StandardCharsets.US_ASCII);
        PrinterUtil.storeFile(address, file("ftp.zpl", data).getPath(), "E:FTP.ZPL");
        await(stored("E:FTP.ZPL", data));
        System.setProperty(FTP.PORT_PROPERTY, String.valueOf(printer.startFtp().port));
        try {
            assertArrayEquals(data, PrinterUtil.getObjectFromPrinterViaFtp(address, "E:FTP.ZPL", "1234"));
        } finally {
            System.clearProperty(FTP.PORT_PROPERTY);
        }
    }

    @Test
    public void deleteFileRemovesWhatTheNameMatches() throws Exception {
        byte[] data = {'x'};
        PrinterUtil.storeFile(address, file("a.zpl", data).getPath(), "E:A.ZPL");
        PrinterUtil.storeFile(address, file("b.txt", data).getPath(), "E:B.TXT");
        await(stored("E:B.TXT", data));
        // The wildcard matches E:A.ZPL; the await then waits for that file to be gone, while
        // E:B.TXT must stay.
        PrinterUtil.deleteFile(address, "E:*.ZPL");
        await(stored("E:A.ZPL", null));
        assertArrayEquals(data, printer.getFile("E:B.TXT"));
    }

    @Test
    public void deleteFileReportDeletedNamesTheFilesGone() throws Exception {
        byte[] data = {'x'};
        PrinterUtil.storeFile(address, file("a.zpl", data).getPath(), "E:A.ZPL");
        PrinterUtil.storeFile(address, file("b.zpl", data).getPath(), "R:B.ZPL");
        PrinterUtil.storeFile(address, file("c.txt", data).getPath(), "E:C.TXT");
        await(stored("E:C.TXT", data));
        // *:* spans both drives, so the ZPL files on R and on E are reported and the TXT file is
        // not; sorting makes the order of the report irrelevant.
        String[] deleted = PrinterUtil.deleteFileReportDeleted(address, "*:*.ZPL");
        Arrays.sort(deleted);
        assertEquals(Arrays.asList("E:A.ZPL", "R:B.ZPL"), Arrays.asList(deleted));
    }

    @Test
    public void storageInfoTellsEachDriveAndItsFreeSpace() throws Exception {
        ZebraPrinterLinkOs linkOs = open();
        // Index 1 is drive E, as the asserts below show; its free space is read before the write
        // so it can be compared afterwards.
        long before = linkOs.getStorageInfo().get(1).bytesFree;
        linkOs.storeFileOnPrinter(new byte[1000], "E:BLOB.DAT");
        await(stored("E:BLOB.DAT", new byte[1000]));
        List<StorageInfo> drives = linkOs.getStorageInfo();
        assertEquals('R', drives.get(0).driveLetter);
        assertFalse(drives.get(0).isPersistent);
        assertEquals('E', drives.get(1).driveLetter);
        assertTrue(drives.get(1).isPersistent);
        // Storing 1000 bytes on E lowers its free space by exactly 1000, while R is listed first
        // and is not persistent.
        assertEquals(before - 1000, drives.get(1).bytesFree);
    }

    @Test
    public void badNamesAndMissingFilesAreRefused() throws Exception {
        try {
            // A local file without an extension gives no name on the printer.
            PrinterUtil.storeFile(address, file("README", new byte[] {'x'}).getPath(), null);
            fail();
        } catch (ZebraIllegalArgumentException expected) {
        }
        // Each of the three names is refused with ZebraIllegalArgumentException: one has an
        // unknown extension, one a drive letter other than R or E, and one names a file that was
        // never stored.
        for (String name : new String[] {"E:LOGO.XYZ", "Q:LOGO.PNG", "E:NONE.PNG"}) {
            try {
                PrinterUtil.getObjectFromPrinter(address, name);
                fail(name);
            } catch (ZebraIllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void storedFormatIsRetrievedWithItsVariableFields() throws Exception {
        // The ^DF in FORMAT makes the printer store the format as E:ADDR.ZPL instead of printing
        // it.
        PrinterUtil.sendContents(address, FORMAT);
        await(stored("E:ADDR.ZPL", FORMAT.getBytes(StandardCharsets.UTF_8)));
        ZebraPrinterLinkOs linkOs = open();
        String format = new String(linkOs.retrieveFormatFromPrinter("E:ADDR.ZPL"), StandardCharsets.UTF_8);
        assertEquals(FORMAT, format);
        // Fields come back in ^FN order; each field's number is its ^FN number and its name is the
        // quoted text.
        FieldDescriptionData[] fields = linkOs.getVariableFields(format);
        assertEquals(2, fields.length);
        assertEquals(1, fields[0].fieldNumber);
        assertEquals("name", fields[0].fieldName);
        assertEquals("city", fields[1].fieldName);
    }

    @Test
    public void storedFormatPrintsWithFieldData() throws Exception {
        PrinterUtil.sendContents(address, FORMAT);
        await(stored("E:ADDR.ZPL", FORMAT.getBytes(StandardCharsets.UTF_8)));
        // printStoredFormat fills ^FN1 and ^FN2 in order. In the printed label each ^FN is
        // replaced by ^FD with its value, and the ^DF part is dropped.
        open().printStoredFormat("E:ADDR.ZPL", new String[] {"Jane Doe", "Oslo"});
        await(() -> printer.getPrinted().contains("label ^XA^FO20,20^A0N,30,30^FDJane Doe^FS^FO20,60^A0N,30,30^FDOslo^FS^XZ"));
    }

    @Test
    public void storedFormatPrintsWithVariableGraphics() throws Exception {
        String format = "^XA^DFE:BADGE.ZPL^FS^FO10,10^FN1^FS^FO10,40^FN2^FS^XZ";
        PrinterUtil.sendContents(address, format);
        await(stored("E:BADGE.ZPL", format.getBytes(StandardCharsets.UTF_8)));
        // The image map puts a graphic in field 2, and the text map puts text in field 1.
        open().printStoredFormatWithVarGraphics("E:BADGE.ZPL", Collections.singletonMap(2, zebraImage(image())), Collections.singletonMap(1, "Jane"));
        // The image is first stored on R as a GRF named after its field number, holding the two F0
        // rows.
        await(stored("R:SDKIMG2.GRF", new byte[] {(byte) 0xF0, (byte) 0xF0}));
        // Field 2 then prints the stored graphic's path as its field data.
        await(() -> printer.getPrinted().contains("label ^XA^FO10,10^FDJane^FS^FO10,40^FDR:SDKIMG2.GRF^FS^XZ"));
    }

    @Test
    public void printImagePrintsThePngAsAGraphicField() throws Exception {
        open().printImage(png().getPath(), 10, 20);
        // In ^GFA,2,2,1 the two counts give 2 bytes of data and 2 bytes in total, with 1 byte per
        // row, followed by F0F0 in hex for the two rows.
        await(() -> printer.getPrinted().contains("label ^XA^FO10,20^GFA,2,2,1,F0F0^FS^XZ"));
    }

    @Test
    public void storeImageStoresThePngAsAGrf() throws Exception {
        open().storeImage("E:LOGO.GRF", png().getPath(), 0, 0);
        // Only the GRF data bytes are stored: F0 for each of the two rows, with no download
        // header.
        await(stored("E:LOGO.GRF", new byte[] {(byte) 0xF0, (byte) 0xF0}));
    }

    @Test
    public void convertGraphicWritesZplForPngAndCpclForPcx() throws Exception {
        ByteArrayOutputStream zpl = new ByteArrayOutputStream();
        PrinterUtil.convertGraphic("/labels/logo.png", zebraImage(image()), zpl);
        // ~DG stores the graphic as R:LOGO.GRF, with 2 bytes in total and 1 byte per row; the name
        // comes from the local path's base name with GRF as its extension.
        assertEquals("~DGR:LOGO.GRF,2,1,F0F0", zpl.toString("US-ASCII"));
        ByteArrayOutputStream cpcl = new ByteArrayOutputStream();
        PrinterUtil.convertGraphic("/labels/logo.pcx", zebraImage(image()), 4, 0, cpcl);
        // Shrunk to fit 4 dots wide: one row, two dots black and two white.
        assertEquals("! 0 200 200 1 1\r\nEG 1 1 0 0 C0\r\nPRINT\r\n", cpcl.toString("US-ASCII"));
        try {
            // A BMP path matches neither the ZPL nor the CPCL output, so it is refused.
            PrinterUtil.convertGraphic("/labels/logo.bmp", zebraImage(image()), new ByteArrayOutputStream());
            fail();
        } catch (ZebraIllegalArgumentException expected) {
        }
    }

    @Test
    public void ttfAndTteFontsAreStored() throws Exception {
        // A font of the machine's (.ci/run installs fonts-dejavu-core where none is there).
        File font;
        // Takes the first .ttf found anywhere under the system font folder; get throws if there is
        // none, which fails the test.
        try (Stream<java.nio.file.Path> fonts = Files.walk(new File("/usr/share/fonts").toPath())) {
            font = fonts.filter(p -> p.toString().endsWith(".ttf")).findFirst().map(java.nio.file.Path::toFile).get();
        }
        byte[] data = Files.readAllBytes(font.toPath());
        ZebraPrinterLinkOs linkOs = open();
        linkOs.downloadTtfFont(font.getPath(), "E:FONT.TTF");
        // The TTE download gets a stream and a name without an extension; the wait below expects
        // .TTE to be added.
        linkOs.downloadTteFont(new ByteArrayInputStream(data), "E:FONT");
        await(stored("E:FONT.TTF", data));
        await(stored("E:FONT.TTE", data));
    }

    @Test
    public void xmlPrinterPrintsEachLabelThroughTheTemplate() throws Exception {
        // The local template is FORMAT itself, whose ^DF names E:ADDR.ZPL on the printer.
        File template = file("addr.zpl", FORMAT.getBytes(StandardCharsets.UTF_8));
        String xml = "<labels><label><variable name=\"name\">Jane</variable><variable name=\"city\">Oslo</variable></label>"
                + "<label><variable name=\"name\">Ola</variable><variable name=\"city\">Bergen, Vestland</variable></label></labels>";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each label element gives one print of the template, and its variable elements fill the
        // ^FN fields by name. The value of the name variable is also written to out, one per line.
        XmlPrinter.print(address, new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), template.getPath(), "name", out);
        // Waits for the second label, then checks the first, which prints earlier; the comma in
        // the second city passes through as field data.
        await(() -> printer.getPrinted().contains("label ^XA^FO20,20^A0N,30,30^FDOla^FS^FO20,60^A0N,30,30^FDBergen, Vestland^FS^XZ"));
        assertTrue(printer.getPrinted().contains("label ^XA^FO20,20^A0N,30,30^FDJane^FS^FO20,60^A0N,30,30^FDOslo^FS^XZ"));
        assertEquals("Jane" + System.lineSeparator() + "Ola" + System.lineSeparator(), out.toString("UTF-8"));
    }

    @Test
    public void templateInfoReadsALocalTemplateOrTheOneOnThePrinter() throws Exception {
        TemplateInfo local = new TemplateInfo();
        // A null address makes acquire read the local file, taking the printer path from its ^DF
        // command and the fields from its ^FN commands.
        local.acquire(null, file("addr.zpl", FORMAT.getBytes(StandardCharsets.UTF_8)).getPath());
        assertTrue(local.isLocalToComputer);
        assertEquals("E:ADDR.ZPL", local.pathOnPrinter);
        assertEquals("city", local.variableFields[1].fieldName);

        PrinterUtil.sendContents(address, FORMAT);
        await(stored("E:ADDR.ZPL", FORMAT.getBytes(StandardCharsets.UTF_8)));
        TemplateInfo onPrinter = new TemplateInfo();
        // With an address, the template is read from the printer under that path.
        onPrinter.acquire(address, "E:ADDR.ZPL");
        assertFalse(onPrinter.isLocalToComputer);
        assertEquals(FORMAT, onPrinter.contents);
        assertEquals(2, onPrinter.variableFields.length);
    }

    @Test
    public void aTemplateFieldWithNoDataStopsTheXmlPrint() throws Exception {
        File template = file("addr.zpl", FORMAT.getBytes(StandardCharsets.UTF_8));
        // This XML gives data by element rather than through variable elements, so at least the
        // city field gets no value.
        String xml = "<labels><label><name>Jane</name></label></labels>";
        try {
            XmlPrinter.print(address, new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), template.getPath(), null, new ByteArrayOutputStream());
            fail();
        } catch (RuntimeException expected) {
            // The message must name the field left without data, here city.
            assertTrue(expected.getMessage(), expected.getMessage().contains("city"));
        }
        // Nothing was stored or printed, so the missing data is caught before the template is
        // sent.
        assertNull(printer.getFile("E:ADDR.ZPL"));
        assertTrue(printer.getPrinted().isEmpty());
    }
}
