package com.zebra.sdk.zxp.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.job.JobControlProvider;
import com.zebra.sdk.common.card.printer.internal.ZebraCardPrinterA;
import com.zebra.sdk.common.card.settings.internal.SettingsUtil;
import com.zebra.sdk.zxp.comm.internal.Helpers;
import com.zebra.sdk.zxp.comm.internal.ZXPPrn;
import com.zebra.sdk.zxp.device.internal.ZxpDevice;
import com.zebra.sdk.zxp.job.internal.ZxpJob;
import com.zebra.sdk.zxp.job.internal.ZxpJobVariables;

/** This class contains zebra printer's abstract implementation, which provides a public interface. */
public class ZxpZebraPrinter extends ZebraCardPrinterA {

    /**
     * Initializes an ZxpZebraPrinter.
     * Creates an ZxpDevice and ZxpJob and takes the settings and job control settings objects from the device,
     * which provide methods for communication with the printer and setting/getting various printer settings
     * for the given connection.
     *
     * @param connection the connection to the printer
     * @throws ConnectionException Throw connection failed to access printer
     */
    public ZxpZebraPrinter(Connection connection) throws ConnectionException {
        super(connection);

        // Settings, job control and job variables all come from this one ZxpDevice, so they share
        // its state. The casts below rely on deviceUtil being a ZxpDevice.
        deviceUtil = new ZxpDevice(connection);
        ZXPPrn zxpPrn = ((ZxpDevice)deviceUtil).getZxpPrinter();
        Helpers helper = ((ZxpDevice)deviceUtil).getHelpers();
        ZxpJobVariables jobVars = ((ZxpDevice)deviceUtil).getJobVariables();
        settingsUtil = ((ZxpDevice)deviceUtil).getSettings();
        jobControlUtil = ((ZxpDevice)deviceUtil).getJobControlSettings();

        // ZxpJob gets the same jobControlUtil and jobVars that the device hands out through the
        // getters.
        jobUtil = new ZxpJob(connection, zxpPrn, helper, jobVars, jobControlUtil);
    }

    @Override
    public void setConnection(Connection connection) throws ConnectionException {
        // Rebuilds every device-derived object. Anything obtained from a getter before this call
        // still refers to the previous device.
        this.connection = connection;

        deviceUtil = new ZxpDevice(this.connection);
        ZXPPrn zxpPrn = ((ZxpDevice)deviceUtil).getZxpPrinter();
        Helpers helper = ((ZxpDevice)deviceUtil).getHelpers();
        ZxpJobVariables jobVars = ((ZxpDevice)deviceUtil).getJobVariables();
        settingsUtil = ((ZxpDevice)deviceUtil).getSettings();
        jobControlUtil = ((ZxpDevice)deviceUtil).getJobControlSettings();

        jobUtil = new ZxpJob(this.connection, zxpPrn, helper, jobVars, jobControlUtil);
    }

    /** Gets the ZXP printer object for basic printer operations (functions and settings). */
    public ZXPPrn getZxpPrinter() {
        // Each getter reads deviceUtil at call time, so it reflects the most recent setConnection.
        return ((ZxpDevice)deviceUtil).getZxpPrinter();
    }

    public Helpers getHelpers() {
        return ((ZxpDevice)deviceUtil).getHelpers();
    }

    public ZxpJobVariables getJobVariables() {
        return ((ZxpDevice)deviceUtil).getJobVariables();
    }

    public SettingsUtil getSettings() {
        return ((ZxpDevice)deviceUtil).getSettings();
    }

    public JobControlProvider getJobControlSettings() {
        return ((ZxpDevice)deviceUtil).getJobControlSettings();
    }
}
