package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ProgressMonitor;
import com.zebra.sdk.printer.FirmwareUpdateHandler;
import com.zebra.sdk.printer.ZebraPrinterFactory;

/**
 * A Runnable implementation that will attempt to send the firmware file through the specified Connection object 
 */
public class FirmwareDownloadRunnable implements Runnable {
    
    private Connection zebraPrinterConnection;
    private String firmwareFilePath;
    private FirmwareUpdateHandler handler;
    
    private Exception exceptionCaughtDuringRun = null;
    
    public FirmwareDownloadRunnable(Connection zebraPrinterConnection, String firmwareFilePath,
            FirmwareUpdateHandler handler) {
        this.zebraPrinterConnection = zebraPrinterConnection;
        this.firmwareFilePath = firmwareFilePath;
        this.handler = handler;
    }
    
    /**
     * The method the Runnable will attempt to run
     */
    @Override
    public void run() {
        // run cannot throw checked exceptions, so any failure is stored for the caller to check
        // after the run ends.
        try {
            ZebraPrinterFactory.getInstance(zebraPrinterConnection).sendFileContents(firmwareFilePath, new ProgressMonitor(){
                @Override
                public void updateProgress(int part, int total){
                    // Progress is passed to the handler exactly as reported.
                    handler.progressUpdate(part, total);
                }
            });
        }
        catch(Exception ex) {
            exceptionCaughtDuringRun = ex;
            // The connection is closed only on failure and only while still connected. On success
            // it is left open.
            if(zebraPrinterConnection.isConnected()) {
                try {
                    zebraPrinterConnection.close();
                }
                catch(ConnectionException cEx) {
                    //Ok to ignore exceptions on a close - it would be a bonus if we could close but if not then move on.
                }
            }
        }
    }
    
    /**
     * @return True if there was an exception during the run, else false.
     */
    public boolean exceptionOccured() {
        return (exceptionCaughtDuringRun != null);
    }
    
    /**
     * @return The message of the exception that caused the firmware update to end in exception.
     */
    public String getExceptionMessage() {
        // Call this only after exceptionOccured returns true. Otherwise the stored exception is
        // null and this throws NullPointerException.
        return exceptionCaughtDuringRun.getMessage();
    }
}
