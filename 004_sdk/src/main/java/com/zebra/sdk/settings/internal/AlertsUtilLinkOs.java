/*
 * Reads, adds and clears alert definitions on a Link-OS printer through JSON get and set commands
 * over the printer's connection. Writes send one "alerts.add" set command per alert, each holding
 * a comma-separated alert string. Reads fetch "alerts.configured", split it into alerts on "|" and
 * into fields on ",", and build a PrinterAlert from each. Clearing sets "alerts.configured" to an
 * empty string.
 */
package com.zebra.sdk.settings.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.PrinterAlert;
import com.zebra.sdk.printer.ZebraPrinterLinkOs;
import com.zebra.sdk.settings.AlertCondition;
import com.zebra.sdk.settings.AlertDestination;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AlertsUtilLinkOs {
    private ZebraPrinterLinkOs linkOsPrinter;

    public AlertsUtilLinkOs(ZebraPrinterLinkOs linkOsPrinter) {
        this.linkOsPrinter = linkOsPrinter;
    }

    public List<PrinterAlert> getAlerts() throws ZebraIllegalArgumentException, ConnectionException {
        return getConfiguredAlerts();
    }

    public void setAlerts(List<PrinterAlert> alerts) throws ConnectionException {
        Connection connection = linkOsPrinter.getConnection();
        sendAlertsViaSgd(alerts, connection);
    }

    /**
     * Lets callers send alerts over a connection without a printer object; the instance's printer
     * stays null, which works because sendAlertsViaSgd uses only the connection passed in.
     */
    public static void setAlerts(List<PrinterAlert> alerts, Connection connection) throws ConnectionException {
        AlertsUtilLinkOs util = new AlertsUtilLinkOs(null);
        util.sendAlertsViaSgd(alerts, connection);
    }

    private void sendAlertsViaSgd(List<PrinterAlert> alerts, Connection connection) throws ConnectionException {
        // Each alert is sent and acknowledged separately, so if one send fails, the alerts before
        // it are already on the printer.
        for (PrinterAlert alert : alerts) {
            Map<String, String> valueMap = new LinkedHashMap<>();
            valueMap.put("alerts.add", getAlertSgdValue(alert));
            connection.sendAndWaitForValidResponse(JsonHelper.buildSetCommand(valueMap),  connection.getMaxTimeoutForRead(),  connection.getTimeToWaitForMoreData(), new JsonValidator());
        }
    }

    /**
     * Builds "condition,destination,Y|N on set,Y|N on clear,address,port,N,sgdName"; the seventh
     * field is always "N".
     */
    private String getAlertSgdValue(PrinterAlert alert) {
        String onSet = alert.isOnSet() ? "Y" : "N";
        String onClear = alert.isOnClear() ? "Y" : "N";
        return alert.getCondition() + "," + alert.getDestinationAsSgdString() + "," + onSet
                + "," + onClear + "," + alert.getDestinationAddress() + "," + alert.getPort() + "," +
                "N," + alert.getSgdName();
    }


    private ArrayList<PrinterAlert> getConfiguredAlerts() throws ZebraIllegalArgumentException, ConnectionException {
        ArrayList<PrinterAlert> alerts = new ArrayList<>();

        Connection connection = linkOsPrinter.getConnection();
        String rawAlertsFromPrinter = JsonHelper.parseGetResponse(
                connection.sendAndWaitForValidResponse(
                        "{}{\"alerts.configured\":null}".getBytes(),
                        connection.getMaxTimeoutForRead(),
                        connection.getTimeToWaitForMoreData(),
                        new JsonValidator()
                )
        ).get("alerts.configured");

        if (!rawAlertsFromPrinter.trim().equals("")) {
            // "|" is escaped because split takes a regular expression.
            String [] actualAlerts = rawAlertsFromPrinter.split("\\|");

            for (String actualAlert : actualAlerts) {
                String [] alertParts = actualAlert.split(",");

                // String.split drops trailing empty strings, so an alert ending in an empty SGD
                // name, such as "PAPER OUT,TCP,Y,N,host,9100,N,", yields 7 parts and gets sgdName
                // "". Any other count rejects the whole read.
                if (alertParts.length == 7 || alertParts.length == 8) {
                    // Unknown condition or destination text throws ZebraIllegalArgumentException,
                    // which also aborts the whole list.
                    AlertCondition alertCondition = AlertCondition.createAlertCondition(alertParts[0]);
                    AlertDestination alertDestination = AlertDestination.createAlertDestination(alertParts[1]);
                    boolean onSet = alertParts[2].equals("Y");
                    boolean onClear = alertParts[3].equals("Y");
                    String destinationAddress = alertParts[4];
                    String port = alertParts[5];
                    boolean isSettingSavedInPrinter = alertParts[6].equals("Y");

                    String sgdName = "";

                    if (alertParts.length > 7 ) {
                        sgdName = alertParts[7];
                    }

                    // A port that is not a number is reported as 0
                    int portAsInt;
                    try {
                        portAsInt =  Integer.parseInt(port);
                    } catch (NumberFormatException e) {
                        portAsInt = 0;
                    }

                    PrinterAlert alert = new PrinterAlert(alertCondition, alertDestination, sgdName, onSet, onClear, destinationAddress, portAsInt, isSettingSavedInPrinter);
                    alerts.add(alert);
                } else {
                    throw new ZebraIllegalArgumentException("Invalid alert [" + actualAlert + "] from printer.");
                }
            }
        }

        return alerts;
    }

    public void removeAllAlerts() throws ConnectionException {
        Connection connection = linkOsPrinter.getConnection();
        connection.sendAndWaitForValidResponse(
                "{}{\"alerts.configured\":\"\"}".getBytes(),
                connection.getMaxTimeoutForRead(),
                connection.getTimeToWaitForMoreData(),
                new JsonValidator()
        );
    }
}
