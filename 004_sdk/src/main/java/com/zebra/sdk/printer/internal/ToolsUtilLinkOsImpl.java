package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.SGD;
import com.zebra.sdk.printer.ToolsUtilLinkOs;
import com.zebra.sdk.util.internal.ZPLUtilities;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;

/**
 * Provides access to general purpose utilities for LinkOS based printers.
 * <p>
 * </p>
 */
public class ToolsUtilLinkOsImpl implements ToolsUtilLinkOs {
    /**
     * The connection is captured once at construction. A connection later set on the printer is
     * not seen here.
     */
    private Connection connection;

    public ToolsUtilLinkOsImpl(ZebraPrinterLinkOsImpl printer) {
        this.connection = printer.getConnection();
    }

    /**
     * Updates the printer's active network setting values to reflect its default setting values.
     * <p>
     * </p>
     *
     * @throws ConnectionException 
     */
    public void restoreNetworkDefaults() throws ConnectionException {
        // Each call is a separate SGD set. If one throws, the remaining ones are not sent.
        SGD.SET("device.restore_defaults", "wlan", connection);
        SGD.SET("device.restore_defaults", "internal_wired", connection);
        SGD.SET("device.restore_defaults", "ip", connection);
    }
    
    /**
     * Prints the printer's network configuration.
     * <p>
     * </p>
     * 
     * @throws ConnectionException if an error occurs while communicating with the printer.
     */
    public void printNetworkConfigurationLabel() throws ConnectionException {
        connection.write(ZPLUtilities.PRINTER_NETWORK_CONFIG_LABEL.getBytes());
    }
    
    /**
     * Tells the printer to print a label showing its drive and directory structure.
     * <p>
     * </p>
     * 
     * @throws ConnectionException if an error occurs while communicating with the printer.
     */
    public void printDirectoryLabel() throws ConnectionException {
        connection.write(ZPLUtilities.PRINTER_DIRECTORY_LABEL.getBytes());
    }
    
    /**
     * Tells the printer to reset its network to its saved configuration values.
     * <p>
     * </p>
     * 
     * @throws ConnectionException if an error occurs while communicating with the printer.
     */
    public void resetNetwork() throws ConnectionException {
        connection.write(ZPLUtilities.PRINTER_RESET_NETWORK.getBytes());
    }

    /**
     * Sets the time and date for the real time clock for LinkOS printers.
     *
     * @param dateAndTime A String containing the time and date. The following formats are supported. Time and Date
     * can be separated by a space or be in reverse order.
     * <p>
     * <ul>
     *      <li>07-24-2009 09:19:00</li>
     *      <li>7-23-2009 09:19:00</li>
     *      <li>09:19:00 07-23-2009</li>
     *      <li>09:19:00 7-23-2009</li>
     * </ul>
     * </p>
     * @throws ConnectionException if an error occurs while communicating with the printer.
     * @throws ZebraIllegalArgumentException if the dateAndTime String is cannot be parsed into a supported format.
     */
    public void setClock(String dateAndTime) throws ConnectionException, ZebraIllegalArgumentException {
        // This validates both parts and puts the date first. For example, "09:19:00 7-23-2009"
        // becomes "7-23-2009 09:19:00".
        String uncompressedFormat = formatDateTime(dateAndTime);

        StringBuilder sb = new StringBuilder();
        sb.append(ZPLUtilities.ZPL_INTERNAL_FORMAT_PREFIX);
        sb.append("XA");
        sb.append(ZPLUtilities.ZPL_INTERNAL_FORMAT_PREFIX);
        sb.append("ST");

        String month = "";
        String day = "";
        String year = "";
        String hour = "";
        String min = "";
        String sec = "";

        String formattedDate;

        // Tokens are classified by content rather than position. Input with only a date or only a
        // time leaves the other three fields as empty strings.
        String[] tokenizedTimeAndDate = uncompressedFormat.split(" ");

        String uncompressedDate = "";
        String uncompressedTime = "";

        for (String s : tokenizedTimeAndDate) {
            if (s.contains("-")) {
                uncompressedDate = s;
                String[] parts = uncompressedDate.split("-");
                month = parts[0];
                day = parts[1];
                year = parts[2];

                // The bounds are inclusive: 1998 and 2097 pass, while 1997 and 2098 are rejected.
                if (Integer.parseInt(year) < 1998 || Integer.parseInt(year) > 2097) {
                    throw new ZebraIllegalArgumentException("Invalid year.  Must fall between 1998 and 2097.");
                }
            } else if (s.contains(":")) {
                uncompressedTime = s;
                String[] parts = uncompressedTime.split(":");
                hour = parts[0];
                min = parts[1];
                sec = parts[2];
            }
        }

        // Fields go out as month, day, year, hour, minute and second, each followed by the
        // delimiter, then "M". For example, "7-23-2009 09:19:00" sends 7, 23, 2009, 09, 19, 00.
        sb.append(month);
        sb.append(ZPLUtilities.ZPL_INTERNAL_DELIMITER);
        sb.append(day);
        sb.append(ZPLUtilities.ZPL_INTERNAL_DELIMITER);
        sb.append(year);
        sb.append(ZPLUtilities.ZPL_INTERNAL_DELIMITER);
        sb.append(hour);
        sb.append(ZPLUtilities.ZPL_INTERNAL_DELIMITER);
        sb.append(min);
        sb.append(ZPLUtilities.ZPL_INTERNAL_DELIMITER);
        sb.append(sec);
        sb.append(ZPLUtilities.ZPL_INTERNAL_DELIMITER);
        sb.append("M");
        sb.append(ZPLUtilities.ZPL_INTERNAL_FORMAT_PREFIX);
        sb.append("XZ");

        formattedDate = sb.toString();

        connection.write(formattedDate.getBytes());
    }

    /**
     *
     * @param uncompressedDateTime date and time string, expected to be in one of two formats
     *      MM-dd-yyyy HH:mm:ss or HH:mm:ss MM-dd-yyyy, the latter will be converted to the
     *      former
     * @return formatted date time string in format ready for printer
     */
    private String formatDateTime(String uncompressedDateTime) throws ZebraIllegalArgumentException {
        DateFormat df;
        ParsePosition pp;
        String[] tokenizedTimeAndDate = uncompressedDateTime.split(" ");

        // This only rejects input with neither separator. Tokens containing neither are ignored
        // below.
        if (!uncompressedDateTime.contains("-") && !uncompressedDateTime.contains(":")) {
            throw new ZebraIllegalArgumentException("Invalid Date/Time: \"" + uncompressedDateTime + "\"");
        }

        String date = "";
        String time = "";

        String uncompressedDate = "";
        String uncompressedTime = "";

        for (String s : tokenizedTimeAndDate) {
            if (s.contains("-")) {
                uncompressedDate = s;

                df = new SimpleDateFormat("MM-dd-yyyy");

                df.setLenient(false);
                pp = new ParsePosition(0);
                // Non-lenient parsing rejects out-of-range values such as month 13. The index
                // check rejects trailing text such as "07-23-2009x". A failed parse leaves the
                // index at 0, which also fails the check.
                df.parse(uncompressedDate, pp);

                if (pp != null) {
                    if (pp.getIndex() != uncompressedDate.length()) {
                        throw new ZebraIllegalArgumentException("Invalid Date: \"" + uncompressedDate + "\"");
                    }
                }

                date = uncompressedDate;
            } else if (s.contains(":")) {
                uncompressedTime = s;

                df = new SimpleDateFormat("HH:mm:ss");
                df.setLenient(false);

                pp = new ParsePosition(0);
                // The time token gets the same full-token check, so "25:00:00" and "09:19" are
                // both rejected.
                df.parse(uncompressedTime, pp);

                if (pp != null) {
                    if (pp.getIndex() != uncompressedTime.length()) {
                        throw new ZebraIllegalArgumentException("Invalid Time: \"" + uncompressedTime + "\"");
                    }
                }

                time = uncompressedTime;
            }
        }

        // If several date or time tokens appear, the last of each wins. With only one part present
        // the other side is empty, e.g. "07-23-2009 ".
        return date + " " + time;
    }
}
