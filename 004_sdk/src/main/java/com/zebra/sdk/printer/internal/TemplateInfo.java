package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.internal.ConnectionBuilderInternal;
import com.zebra.sdk.printer.FieldDescriptionData;
import com.zebra.sdk.printer.ZebraPrinter;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.util.internal.FileReader;

/**
 * Helper class that stores whether a template is stored locally on the PC or on the printer,
 * and the variable fields from that template.
 *
 */
public class TemplateInfo {
    /**
     * contents holds the template text. pathOnPrinter and variableFields are both derived from it
     * in acquire.
     */
    public String contents;
    public boolean isLocalToComputer;
    public FieldDescriptionData[] variableFields;
    public String pathOnPrinter;

    /**
     * Constructs an instance to hold template information.
     * <p>
     * </p>
     */
    public TemplateInfo() {
        this.isLocalToComputer = false;
    }

    /**
     * Retrieves and stores template information from the provided template path
     * <p>
     * </p>
     *
     * @param connection connection string of the printer to fall back to if the template is not available locally
     * @param templatePath local path of template in case local template is available
     */
    public void acquire(String connection, String templatePath) {
        readTemplate(connection, templatePath);
        // The path comes from the contents, so a template read from disk also gets its printer
        // path.
        this.pathOnPrinter = FormatUtilZpl.extractDFName(contents);

        this.variableFields = extractVariableFieldsFromZpl();
    }

    private void readTemplate(String connection, String templatePath) {
        // The flag starts as local. Only a successful printer read clears it.
        this.isLocalToComputer = true;

        this.contents = FileReader.toString(templatePath);

        // An empty local read triggers the printer fallback. With a null connection nothing is
        // fetched, and the next check throws "Invalid template".
        if (this.contents.equals("")) {
            getTemplateFromPrinter(connection, templatePath);
        }

        if (this.contents.equals("")) {
            throw new RuntimeException("Invalid template");
        }
    }

    private void getTemplateFromPrinter(String connection, String templatePath) {
        if (connection != null) {
            Connection conn = null;

            try {
                conn = ConnectionBuilderInternal.build(connection);
                conn.open();

                ZebraPrinter zebraPrinter = ZebraPrinterFactory.getInstance(conn);
                this.contents = new String(zebraPrinter.retrieveFormatFromPrinter(templatePath));
                this.isLocalToComputer = false;
            }
            catch (Exception e) {
                // Any failure, including opening or identifying the printer, becomes a
                // RuntimeException carrying only the message. The connection is still closed, and
                // close errors are dropped.
                throw new RuntimeException(e.getLocalizedMessage());
            }
            finally {
                try {
                    if (conn != null) {
                        conn.close();
                    }
                }
                catch (ConnectionException e) {
                }
            }
        }
    }

    private FieldDescriptionData[] extractVariableFieldsFromZpl() {
        return FormatUtilZpl.getVariableFieldsS(contents);
    }
}
