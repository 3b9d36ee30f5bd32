/*
 * Gives a printer one connection and passes every operation except getConnection to one of four
 * helper objects. File sending and file listings go to fileUtil, image printing and storing go to
 * graphicsUtil, and stored-format work goes to formatUtil. Calibration, defaults, configuration
 * labels, raw commands and reset go to toolsUtil. The constructor stores only the connection and
 * leaves every helper null, so a concrete subclass must assign the helpers before any forwarding
 * method runs, or that call ends in a NullPointerException. No forwarding method adds logic of its
 * own, and exceptions from a helper reach the caller unchanged.
 */
package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.FileUtil;
import com.zebra.sdk.device.ProgressMonitor;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.graphics.ZebraImageI;
import com.zebra.sdk.printer.FieldDescriptionData;
import com.zebra.sdk.printer.FormatUtil;
import com.zebra.sdk.printer.GraphicsUtil;
import com.zebra.sdk.printer.ToolsUtil;
import com.zebra.sdk.printer.ZebraPrinter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

public abstract class ZebraPrinterA implements ZebraPrinter {
    /**
     * Protected, so a subclass can replace it; getConnection returns whatever reference is held
     * here at the time of the call.
     */
    protected Connection connection;
    /**
     * Each helper starts null and is filled in only by a subclass; the matching forwarding methods
     * below depend on it being set.
     */
    protected FileUtil fileUtil;
    protected FormatUtil formatUtil;
    protected GraphicsUtil graphicsUtil;
    protected ToolsUtil toolsUtil;

    protected ZebraPrinterA(Connection connection) {
        // Clears every field and then assigns the connection last, so after construction only
        // connection can be non-null.
        this.connection = null;
        this.fileUtil = null;
        this.formatUtil = null;
        this.graphicsUtil = null;
        this.toolsUtil = null;
        this.connection = connection;
    }
    
    public void sendFileContents(String fileName) throws ConnectionException {
        fileUtil.sendFileContents(fileName);
    }

    public void sendFileContents(String filepath, ProgressMonitor monitor) throws ConnectionException {
        fileUtil.sendFileContents(filepath, monitor);
    }

    /**
     * Both retrieveFileNames overloads hand off to this.fileUtil; the array argument is passed
     * through unchanged, and any filtering by extension is done by the helper.
     */
    public String[] retrieveFileNames() throws ConnectionException, ZebraIllegalArgumentException {
        return this.fileUtil.retrieveFileNames();
    }

    public String[] retrieveFileNames(String[] extensions) throws ConnectionException, ZebraIllegalArgumentException {
        return this.fileUtil.retrieveFileNames(extensions);
    }

    /**
     * The three printImage overloads differ only in the image source: a file path with or without
     * size and insideFormat, or an already built ZebraImageI. All three reach graphicsUtil
     * unchanged.
     */
    public void printImage(String imageFileName, int x, int y) throws ConnectionException, IOException {
        graphicsUtil.printImage(imageFileName, x, y);
    }

    public void printImage(String imagePath, int x, int y, int width, int height, boolean insideFormat) throws ConnectionException, IOException {
        graphicsUtil.printImage(imagePath, x, y, width, height, insideFormat);
    }

    public void printImage(ZebraImageI zebraImage, int x, int y, int width, int height, boolean insideFormat) throws ConnectionException {
        graphicsUtil.printImage(zebraImage, x, y, width, height, insideFormat);
    }

    public void storeImage(String fileName, ZebraImageI image, int desiredWidth, int desiredHeight) throws ConnectionException, ZebraIllegalArgumentException {
        graphicsUtil.storeImage(fileName, image, desiredWidth, desiredHeight);
    }

    public void storeImage(String imageLocation, String destinationFileName, int maxWidth, int maxHeight) throws ConnectionException, ZebraIllegalArgumentException, IOException {
        graphicsUtil.storeImage(imageLocation, destinationFileName, maxWidth, maxHeight);
    }

    public byte[] retrieveFormatFromPrinter(String printerFormat) throws ConnectionException {
        return this.formatUtil.retrieveFormatFromPrinter(printerFormat);
    }

    /**
     * The array and Map variants of printStoredFormat both go to formatUtil. The codePage
     * overloads may also throw UnsupportedEncodingException from the helper.
     */
    public void printStoredFormat(String printerFormat, String[] vars) throws ConnectionException {
        formatUtil.printStoredFormat(printerFormat, vars);
    }

    public void printStoredFormat(String templateName, String[] variableData, String codePage) throws ConnectionException, UnsupportedEncodingException {
        formatUtil.printStoredFormat(templateName, variableData, codePage);
    }

    public void printStoredFormat(String printerFormat, Map<Integer, String> vars) throws ConnectionException {
        formatUtil.printStoredFormat(printerFormat, vars);
    }

    public void printStoredFormat(String templateName, Map<Integer, String> variableData, String codePage) throws ConnectionException, UnsupportedEncodingException {
        formatUtil.printStoredFormat(templateName, variableData, codePage);
    }

    public FieldDescriptionData[] getVariableFields(String printerFormat) {
        return formatUtil.getVariableFields(printerFormat);
    }
    
    /**
     * These five calls need toolsUtil to be set; what is actually written to the printer is
     * decided by the tools helper the subclass supplies.
     */
    public void calibrate() throws ConnectionException {
        toolsUtil.calibrate();
    }
    
    public void restoreDefaults() throws ConnectionException {
        toolsUtil.restoreDefaults();
    }
    
    public void printConfigurationLabel() throws ConnectionException {
        toolsUtil.printConfigurationLabel();
    }
    
    public void sendCommand(String command) throws ConnectionException {
        toolsUtil.sendCommand(command);
    }

    public void reset() throws ConnectionException {
        toolsUtil.reset();
    }

    /**
     * Returns the connection given to the constructor, unless a subclass has since replaced the
     * protected field.
     */
    public Connection getConnection() {
        return this.connection;
    }
    
}
