package com.zebra.sdk.printer;

import java.io.Serializable;

import com.zebra.sdk.settings.AlertCondition;
import com.zebra.sdk.settings.AlertDestination;

/**
 * An alert that a Link-OS printer sends when a condition is set or cleared. It crosses RMI to SDK
 * clients of the web portal, so it is Serializable.
 */
public class PrinterAlert implements Serializable {

    private static final long serialVersionUID = 1L;

    private final AlertCondition condition;
    private final AlertDestination destination;
    private final String sgdName;
    private final boolean onSet;
    private final boolean onClear;
    private final String destinationAddress;
    private final int port;
    private final boolean savedInPrinter;
    private String sgdValue = "";

    /**
     * Creates an alert for a condition other than SGD_SET.
     */
    public PrinterAlert(AlertCondition condition, AlertDestination destination, boolean onSet, boolean onClear, String destinationAddress, int port, boolean savedInPrinter) {
        this(condition, destination, "", onSet, onClear, destinationAddress, port, savedInPrinter);
    }

    /**
     * Creates an alert; sgdName is the setting watched by an SGD_SET alert.
     */
    public PrinterAlert(AlertCondition condition, AlertDestination destination, String sgdName, boolean onSet, boolean onClear, String destinationAddress, int port, boolean savedInPrinter) {
        this.condition = condition;
        this.destination = destination;
        this.sgdName = sgdName;
        this.onSet = onSet;
        this.onClear = onClear;
        this.destinationAddress = destinationAddress;
        this.port = port;
        this.savedInPrinter = savedInPrinter;
    }

    /**
     * Creates an alert as a printer sent it to the web portal: an SGD_SET alert names the setting
     * and its new value.
     */
    public PrinterAlert(AlertCondition condition, String sgdName, String sgdValue) {
        this(condition, AlertDestination.SDK, sgdName, true, false, "", 0, false);
        this.sgdValue = sgdValue;
    }

    /** @return the condition that raises the alert */
    public AlertCondition getCondition() {
        return condition;
    }

    /** @return where the printer sends the alert */
    public AlertDestination getDestination() {
        return destination;
    }

    /** @return the destination as the printer's SGD names it, e.g. "E-MAIL" */
    public String getDestinationAsSgdString() {
        return destination.getDestinationAsSGDString();
    }

    /** @return the setting an SGD_SET alert watches, or "" */
    public String getSgdName() {
        return sgdName;
    }

    /** @return true when the alert is sent as the condition is set */
    public boolean isOnSet() {
        return onSet;
    }

    /** @return true when the alert is sent as the condition clears */
    public boolean isOnClear() {
        return onClear;
    }

    /** @return the destination's address */
    public String getDestinationAddress() {
        return destinationAddress;
    }

    /** @return the destination's port */
    public int getPort() {
        return port;
    }

    /** @return true when the printer keeps the alert over a restart */
    public boolean isSavedInPrinter() {
        return savedInPrinter;
    }

    /** @return the new value of the setting an SGD_SET alert tells of, or "" */
    public String getSgdValue() {
        return sgdValue;
    }
}
