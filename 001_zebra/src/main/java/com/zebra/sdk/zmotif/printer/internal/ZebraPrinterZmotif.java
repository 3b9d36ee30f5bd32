package com.zebra.sdk.zmotif.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.common.card.job.internal.JobControlUtil;
import com.zebra.sdk.common.card.printer.internal.ZebraCardPrinterA;
import com.zebra.sdk.common.card.settings.internal.SettingsUtil;
import com.zebra.sdk.zmotif.comm.internal.CommandHelperUtil;
import com.zebra.sdk.zmotif.comm.internal.ZMTPrn;
import com.zebra.sdk.zmotif.device.internal.ZmotifDevice;
import com.zebra.sdk.zmotif.job.internal.Job;
import com.zebra.sdk.zmotif.job.internal.JobVariables;
import com.zebra.sdk.zmotif.xml.internal.XmlJobControl;

/**
 * This class represents a printer using the set commands. 
 *
 */
public class ZebraPrinterZmotif extends ZebraCardPrinterA {

	/**
	 * Instantiates a new ZebraPrinterZmotif object
	 * @param connection connection to the printer
	 */
	public ZebraPrinterZmotif(Connection connection) {
		// The base constructor runs first. deviceUtil is then replaced with a ZmotifDevice, and
		// every cast in this class depends on that.
		super(connection);
        
        deviceUtil = new ZmotifDevice(connection);
        
		ZMTPrn zmtPrinter = ((ZmotifDevice)deviceUtil).getZmtPrinter();
        CommandHelperUtil helpers = ((ZmotifDevice)deviceUtil).getHelpers();
        JobVariables jobVariables = ((ZmotifDevice)deviceUtil).getJobVariables();
        settingsUtil = ((ZmotifDevice)deviceUtil).getSettings();
        jobControlUtil = ((ZmotifDevice)deviceUtil).getJobControlSettings();
        
        // jobUtil is built from the same ZmotifDevice's parts, so job calls share its ZMTPrn,
        // helpers and job variables.
        jobUtil = new Job(connection, zmtPrinter, helpers, jobControlUtil, jobVariables);
	}

	@Override
	public void setConnection(Connection connection) {
		this.connection = connection;
        
        // The whole device and job stack is rebuilt for the new connection. Objects fetched
        // earlier from the getters below still belong to the old one.
        deviceUtil = new ZmotifDevice(this.connection);
        
		ZMTPrn zmtPrinter =  ((ZmotifDevice)deviceUtil).getZmtPrinter();
        CommandHelperUtil helpers = ((ZmotifDevice)deviceUtil).getHelpers();
        JobVariables jobVariables = ((ZmotifDevice)deviceUtil).getJobVariables();
        settingsUtil = ((ZmotifDevice)deviceUtil).getSettings();
        jobControlUtil = ((ZmotifDevice)deviceUtil).getJobControlSettings();
        
        jobUtil = new Job(this.connection, zmtPrinter, helpers, jobControlUtil, jobVariables);
	}

	/**
	 * Returns the ZMTPrn instance associated with this printer, allowing direct
	 * access to the set-level interface to the printer 
	 * @return the ZMTPrn instance associated with this printer
	 */
	public ZMTPrn getZmtPrinter() {
		// Each getter reads the current deviceUtil, so the results change after setConnection.
		return ((ZmotifDevice)deviceUtil).getZmtPrinter();
	}

	/**
	 * Retrieves a CommandHelper object, used as a helper class for communication with the printer
	 * @return CommandHelper instance for this printer
	 */
	public CommandHelperUtil getHelpers(){
        return ((ZmotifDevice)deviceUtil).getHelpers();
    }

	/**
	 * Gets the Job Variables stored at the printer
	 * @return JobVariables
	 */
    public JobVariables getJobVariables(){
        return ((ZmotifDevice)deviceUtil).getJobVariables();
    }

    /**
     * Gets the XmlJobControl instance associated with this printer
     * @return XmlJobControl
     */
    public XmlJobControl getXmlJobControl() {
        return ((ZmotifDevice)deviceUtil).getXmlJobControl();
    }

    public SettingsUtil getSettings() {
        return ((ZmotifDevice)deviceUtil).getSettings();
    }

    public JobControlUtil getJobControlSettings() {
        return ((ZmotifDevice)deviceUtil).getJobControlSettings();
    }
}
