package com.zebra.sdk.zmotif.enumerations.internal;

/**
 * <p>
 * Identifies the ZMotif command carried in byte 4 of the 16-byte command header.
 */
public enum ZMCCmd {
    /**
     * get the printer identification
     */
    zZMCCmdGetPrinterID (1),
    /**
     * get a status (sub-command: ZMCGetStatus)
     */
    zZMCCmdGetStatus (2),
    /**
     * get the configuration settings
     */
    zZMCCmdGetConfiguration (3),
    /**
     * set configuration settings
     */
    zZMCCmdSetConfiguration (4),
    /**
     * get the capabilities (sub-command: ZMCCapabilities)
     */
    zZMCCmdGetCapabilities (5),
    /**
     * device control
     */
    zZMCCmdDeviceControl (6),
    /**
     * get a log
     */
    zZMCCmdGetLog (7),
    /**
     * clear the current error
     */
    zZMCCmdClearError (8),
    /**
     * non-volatile memory backup (sub-command: ZMCBackup)
     */
    zZMCCmdNVMBackup (9),
    /**
     * start an action (job)
     */
    zZMCCmdStartAction (10),
    /**
     * write data to the current action
     */
    zZMCCmdWriteData (11),
    /**
     * get data read by a job
     */
    zZMCCmdGetData (12),
    /**
     * end the current action
     */
    zZMCCmdEndAction (13),
    /**
     * get the operator control panel display
     */
    zZMCCmdGetDisplay (14),
    /**
     * show a message on the operator control panel
     */
    zZMCCmdDisplayMessage (15),
    /**
     * job process control (sub-command: ZMCProcessControl)
     */
    zZMCCmdJobControl (16),
    /**
     * print a test card
     */
    zZMCCmdTestPrint (17),
    /**
     * reserve or release the device (sub-command: ZMCReservation)
     */
    zZMCCmdDeviceReservation (18),
    /**
     * reset the printer
     */
    zZMCCmdResetPrinter (19),
    /**
     * reprint the last card
     */
    zZMCCmdReprintLast (20),
    /**
     * cancel an action (sub-command: ZMCCancelType)
     */
    zZMCCmdCancelAction (21),
    /**
     * get calibration table data
     */
    zZMCCmdGetCalLUTData (22);

    /** The value. */
    private int value;

    /** Constructor.
     *
     * @param value value.
     */
    ZMCCmd(int value) {
        // Commands are numbered 1 to 22 in this order. The printer and the stand-in in stubs/ read the
        // same values, so a change here changes the wire protocol for both.
        this.value = value;
    }

    /** Get the value.
     *
     * @return value.
     */
    public int getValue() { return value; }
}
