/*
 * Sets up the card printer base for one connection. A ZmotifDevice built over the connection
 * supplies the ZMTPrn, command helpers, job variables, settings and job control settings. The job
 * object is then built from those same pieces. setConnection repeats this setup for a new
 * connection, and the getters read from whatever device object is current.
 */
package com.zebra.sdk.zmotif.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.job.JobControlProvider;
import com.zebra.sdk.common.card.printer.internal.ZebraCardPrinterA;
import com.zebra.sdk.settings.SettingsProvider;
import com.zebra.sdk.zmotif.comm.internal.CommandHelperUtil;
import com.zebra.sdk.zmotif.comm.internal.ZMTPrn;
import com.zebra.sdk.zmotif.device.internal.ZmotifDevice;
import com.zebra.sdk.zmotif.job.internal.ZmotifJob;
import com.zebra.sdk.zmotif.job.internal.ZmotifJobVariables;
import com.zebra.sdk.zmotif.xml.internal.XmlJobControl;

/**
 * <p>
 * The MOTIF card printer implementation of {@link ZebraCardPrinterA}.
 * </p>
 */
public class ZmotifZebraPrinter extends ZebraCardPrinterA{
    /**
     * <p>
     * Creates an instance of this class using a connection.
     * </p>
     *
     * @param connection an instance of a class that implements
     *                   {@link com.zebra.sdk.comm.Connection}
     * @throws ConnectionException If setting up the printer over the connection fails.
     */
    public ZmotifZebraPrinter(Connection connection) throws ConnectionException{
        super(connection);
        // The superclass is set up first, and then its inherited device, settings, job control and
        // job fields are filled from the new ZmotifDevice.
        deviceUtil = new ZmotifDevice(connection);
        ZMTPrn zmtPrinter = ((ZmotifDevice)deviceUtil).getZmtPrinter();
        CommandHelperUtil helpers = ((ZmotifDevice)deviceUtil).getHelpers();
        ZmotifJobVariables jobVariables = ((ZmotifDevice)deviceUtil).getJobVariables();
        this.settingsUtil = ((ZmotifDevice)deviceUtil).getSettings();
        this.jobControlUtil = ((ZmotifDevice)deviceUtil).getJobControlSettings();
        // Built last because it needs jobControlUtil, which is assigned just above, along with the
        // device's ZMTPrn, helpers and job variables.
        jobUtil = new ZmotifJob(connection, zmtPrinter, helpers, jobControlUtil, jobVariables);
    }

    @Override
    public void setConnection(Connection connection) throws ConnectionException {
        // The superclass setConnection is not called. Every inherited helper is replaced with one
        // built over the new connection, and the old ones are dropped without being closed here.
        this.connection = connection;
        this.deviceUtil = new ZmotifDevice(this.connection);
        ZMTPrn zmtPrinter = ((ZmotifDevice)deviceUtil).getZmtPrinter();
        CommandHelperUtil helpers = ((ZmotifDevice)deviceUtil).getHelpers();
        ZmotifJobVariables jobVariables = ((ZmotifDevice)deviceUtil).getJobVariables();
        this.settingsUtil = ((ZmotifDevice)deviceUtil).getSettings();
        this.jobControlUtil = ((ZmotifDevice)deviceUtil).getJobControlSettings();
        this.jobUtil = new ZmotifJob(this.connection, zmtPrinter, helpers, jobControlUtil, jobVariables);
    }

    public ZMTPrn getZmtPrinter(){
        // The getters read from the current deviceUtil on each call, so after setConnection they
        // return objects tied to the new connection.
        return ((ZmotifDevice)deviceUtil).getZmtPrinter();
    }

    public CommandHelperUtil getHelpers(){
        return ((ZmotifDevice)deviceUtil).getHelpers();
    }

    public ZmotifJobVariables getJobVariables(){
        return ((ZmotifDevice)deviceUtil).getJobVariables();
    }

    public XmlJobControl getXmlJobControl(){
        return ((ZmotifDevice)deviceUtil).getXmlJobControl();
    }

    public SettingsProvider getSettings(){
        return ((ZmotifDevice)deviceUtil).getSettings();
    }

    public JobControlProvider getJobControlSettings() {
        return ((ZmotifDevice)deviceUtil).getJobControlSettings();
    }
}
