package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.internal.ConnectionBuilderInternal;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.internal.FormatUtilZpl;
import com.zebra.sdk.printer.internal.TemplateInfo;
import com.zebra.sdk.printer.internal.VerbosePrinter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Prints CSV data through a ZPL template: one label per data row, each variable field of the
 * template (<code>^FN</code>) taking the column named like the field (its name, or else its
 * number).
 */
public class CsvPrinter {

	private CsvPrinter() {
	}

	/**
	 * Prints one label per data row. A template read from a local file is sent first, so that the
	 * printer stores it under the name of its <code>^DF</code> command; each label then recalls it
	 * with the row's data.
	 *
	 * @param connection the connection string of the printer, or null to write the labels to
	 *        <code>stdOut</code>
	 * @param in the CSV data: a row of field names, then one row per label
	 * @param formatFile the template: a local file, or else a format stored on the printer
	 * @param forField the column whose value is written to <code>stdOut</code> before each label,
	 *        or null for none
	 * @param stdOut the stream to output non-label data to
	 * @param showDetails whether or not to show details of print
	 * @throws ConnectionException if the printer cannot be reached
	 * @throws ZebraIllegalArgumentException if a field of the template, or <code>forField</code>,
	 *         has no column in the data, or a local template names no format
	 * @throws IOException if the data cannot be read or the output written
	 */
	public static void print(String connection, InputStream in, String formatFile, String forField, OutputStream stdOut, boolean showDetails)
			throws ConnectionException, ZebraIllegalArgumentException, IOException {
		VerbosePrinter verbose = new VerbosePrinter(showDetails);
		verbose.print("Reading template " + formatFile + "...");
		TemplateInfo template = new TemplateInfo();
		template.acquire(connection, formatFile);
		verbose.println("done.");
		String formatPath = template.pathOnPrinter != null ? template.pathOnPrinter : formatFile;
		if (template.isLocalToComputer && template.pathOnPrinter == null) {
			throw new ZebraIllegalArgumentException("The template " + formatFile + " stores no format (^DF)");
		}

		List<List<String>> rows = readCsv(in);
		List<String> names = rows.isEmpty() ? new ArrayList<String>() : rows.get(0);
		Map<Integer, Integer> columnOfField = new LinkedHashMap<Integer, Integer>();
		for (FieldDescriptionData field : template.variableFields) {
			String name = field.fieldName != null ? field.fieldName : String.valueOf(field.fieldNumber);
			int column = indexOf(names, name);
			if (column < 0) {
				throw new ZebraIllegalArgumentException("No data for the field " + name + " (^FN" + field.fieldNumber + ") of " + formatFile);
			}
			columnOfField.put(field.fieldNumber, column);
		}
		int headerColumn = forField == null ? -1 : indexOf(names, forField);
		if (forField != null && headerColumn < 0) {
			throw new ZebraIllegalArgumentException("No field " + forField + " in the data");
		}

		Connection printer = null;
		try {
			if (connection != null) {
				printer = ConnectionBuilderInternal.build(connection);
				printer.open();
			}
			if (template.isLocalToComputer) {
				send(printer, stdOut, template.contents.getBytes(StandardCharsets.UTF_8));
			}
			for (int r = 1; r < rows.size(); r++) {
				List<String> row = rows.get(r);
				Map<Integer, String> vars = new LinkedHashMap<Integer, String>();
				for (Map.Entry<Integer, Integer> field : columnOfField.entrySet()) {
					vars.put(field.getKey(), field.getValue() < row.size() ? row.get(field.getValue()) : "");
				}
				if (headerColumn >= 0) {
					stdOut.write((headerColumn < row.size() ? row.get(headerColumn) : "").getBytes(StandardCharsets.UTF_8));
					stdOut.write(System.lineSeparator().getBytes(StandardCharsets.UTF_8));
				}
				send(printer, stdOut, FormatUtilZpl.buildRecall(formatPath, vars).getBytes(StandardCharsets.UTF_8));
				verbose.println("Label " + r + " sent.");
			}
			stdOut.flush();
		} finally {
			if (printer != null) {
				printer.close();
			}
		}
	}

	private static void send(Connection printer, OutputStream stdOut, byte[] data) throws ConnectionException, IOException {
		if (printer != null) {
			printer.write(data);
		} else {
			stdOut.write(data);
		}
	}

	private static int indexOf(List<String> names, String name) {
		for (int i = 0; i < names.size(); i++) {
			if (names.get(i).trim().equalsIgnoreCase(name.trim())) {
				return i;
			}
		}
		return -1;
	}

	/** Reads RFC 4180 CSV: quoted values may hold commas, line ends and doubled quotes; blank lines are skipped. */
	private static List<List<String>> readCsv(InputStream in) throws IOException {
		String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		List<List<String>> rows = new ArrayList<List<String>>();
		List<String> row = new ArrayList<String>();
		StringBuilder value = new StringBuilder();
		boolean quoted = false;
		boolean rowHasText = false;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (quoted) {
				if (c == '"' && i + 1 < text.length() && text.charAt(i + 1) == '"') {
					value.append('"');
					i++;
				} else if (c == '"') {
					quoted = false;
				} else {
					value.append(c);
				}
			} else if (c == '"') {
				quoted = true;
				rowHasText = true;
			} else if (c == ',') {
				row.add(value.toString());
				value.setLength(0);
				rowHasText = true;
			} else if (c == '\r' || c == '\n') {
				if (rowHasText || value.length() > 0) {
					row.add(value.toString());
					rows.add(row);
				}
				row = new ArrayList<String>();
				value.setLength(0);
				rowHasText = false;
			} else {
				value.append(c);
				rowHasText = true;
			}
		}
		if (rowHasText || value.length() > 0) {
			row.add(value.toString());
			rows.add(row);
		}
		return rows;
	}
}
