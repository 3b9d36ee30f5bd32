package com.zebra.sdk.zxp.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.common.card.job.internal.JobControlUtil;
import com.zebra.sdk.common.card.printer.internal.ZebraCardPrinterA;
import com.zebra.sdk.common.card.settings.internal.SettingsUtil;
import com.zebra.sdk.zxp.comm.internal.Helpers;
import com.zebra.sdk.zxp.comm.internal.ZXPPrn;
import com.zebra.sdk.zxp.device.internal.ZxpDevice;
import com.zebra.sdk.zxp.job.internal.Job;
import com.zebra.sdk.zxp.job.internal.JobVariables;

/**
 * All the ZXP parts come from one ZxpDevice made on the connection. The getters cast deviceUtil to
 * ZxpDevice, and that cast holds because the constructor and setConnection both assign one.
 */
public class ZebraPrinterZxp extends ZebraCardPrinterA {
	/**
	 * The constructor for the ZebraPrinterZxp.
	 */
    public ZebraPrinterZxp(Connection connection) {
        super(connection);
        // The device replaces whatever the superclass set up. It must exist before its printer,
        // helpers, variables and settings are read below.
        this.deviceUtil = new ZxpDevice(connection);
        ZXPPrn printCommands = ((ZxpDevice)this.deviceUtil).getZxpPrinter();
        Helpers helpers = ((ZxpDevice)this.deviceUtil).getHelpers();
        JobVariables jobVariables = ((ZxpDevice)this.deviceUtil).getJobVariables();
        this.settingsUtil = ((ZxpDevice)this.deviceUtil).getSettings();
        this.jobControlUtil = ((ZxpDevice)this.deviceUtil).getJobControlSettings();
        // Uses the jobControlUtil assigned just above, so that assignment must come first or the
        // Job would get the previous value.
        jobUtil = new Job(connection, printCommands, helpers, jobVariables, jobControlUtil);
    }
    
    /**
     * Sets the connection for this printer.
     * @param connection for this printer to be set to.
     */
    @Override
    public void setConnection(Connection connection)
    {
        // Rebuilds the device and a new Job on the new connection. Nothing from the previous
        // device or Job is carried over.
        this.connection = connection;
        this.deviceUtil = new ZxpDevice(this.connection);
        ZXPPrn printCommands = ((ZxpDevice)this.deviceUtil).getZxpPrinter(); 
        Helpers helpers = ((ZxpDevice)this.deviceUtil).getHelpers();
        JobVariables jobVariables = ((ZxpDevice)this.deviceUtil).getJobVariables();
        this.settingsUtil = ((ZxpDevice)this.deviceUtil).getSettings();
        this.jobControlUtil = ((ZxpDevice)this.deviceUtil).getJobControlSettings();
        this.jobUtil = new Job(this.connection, printCommands, helpers, jobVariables, jobControlUtil);
    }
    
    /**
     * Get the ZXP commander used in this printer.
     * @return the ZXP commander.
     */
    public ZXPPrn getZxpPrinter() 
    {
        // These read from the current device, so objects fetched before setConnection still belong
        // to the previous one.
        return ((ZxpDevice)this.deviceUtil).getZxpPrinter();
    }
    
    /** 
     * Get the Helper utils used in this class.
     * @return Get the helpers.
     */
    public Helpers getHelpers() 
    {
        return ((ZxpDevice)this.deviceUtil).getHelpers();
    }
    
    /**
     * Get the JobVariables used in this class.
     * @return the JobVariables.
     */
    public JobVariables getJobVariables()
    {
        return ((ZxpDevice)this.deviceUtil).getJobVariables();
    }
    
    /** 
     * Get the settings used in this class.
     * @return the settings.
     */
    public SettingsUtil getSettings() 
    {
        return ((ZxpDevice)this.deviceUtil).getSettings();
    }
    
    /** 
     * Get the job control settings used in this class.
     * @return the job control settings.
     */
    public JobControlUtil getJobControlSettings() 
    {
        return ((ZxpDevice)this.deviceUtil).getJobControlSettings();
    }
}
