package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.internal.PrinterCommandImpl;
import com.zebra.sdk.printer.FieldDescriptionData;
import com.zebra.sdk.printer.FormatUtil;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Prints the formats stored on a CPCL printer: <code>! UF name</code> recalls the format, and the
 * lines after it fill its variable fields (each <code>\\</code> of the format) in order.
 */
public class FormatUtilCpcl implements FormatUtil {

	protected Connection connection;

	public FormatUtilCpcl(Connection connection) {
		this.connection = connection;
	}

	@Override
	public byte[] retrieveFormatFromPrinter(String formatPathOnPrinter) throws ConnectionException {
		return new PrinterCommandImpl("! U1 do \"file.type\" \"" + formatPathOnPrinter + "\"\r\n").sendAndWaitForResponse(connection, connection.getMaxTimeoutForRead(), connection.getTimeToWaitForMoreData());
	}

	@Override
	public void printStoredFormat(String formatPathOnPrinter, String[] vars) throws ConnectionException {
		printStoredFormat(formatPathOnPrinter, FormatUtilZpl.toMap(vars));
	}

	@Override
	public void printStoredFormat(String formatPathOnPrinter, String[] vars, String encoding) throws ConnectionException, UnsupportedEncodingException {
		printStoredFormat(formatPathOnPrinter, FormatUtilZpl.toMap(vars), encoding);
	}

	@Override
	public void printStoredFormat(String formatPathOnPrinter, Map<Integer, String> vars) throws ConnectionException {
		connection.write(buildRecall(formatPathOnPrinter, vars).getBytes());
	}

	@Override
	public void printStoredFormat(String formatPathOnPrinter, Map<Integer, String> vars, String encoding) throws ConnectionException, UnsupportedEncodingException {
		connection.write(buildRecall(formatPathOnPrinter, vars).getBytes(encoding));
	}

	@Override
	public FieldDescriptionData[] getVariableFields(String formatContents) {
		int count = formatContents.split("\\\\\\\\", -1).length - 1;
		FieldDescriptionData[] fields = new FieldDescriptionData[count];
		for (int i = 0; i < count; i++) {
			fields[i] = new FieldDescriptionData(i + 1, null);
		}
		return fields;
	}

	/** Fields are filled in order, so the data is sorted by field number; gaps stay empty. */
	private static String buildRecall(String formatPathOnPrinter, Map<Integer, String> vars) {
		StringBuilder cpcl = new StringBuilder("! UF ").append(formatPathOnPrinter).append("\r\n");
		Map<Integer, String> sorted = new TreeMap<Integer, String>(vars);
		int next = 1;
		for (Map.Entry<Integer, String> var : sorted.entrySet()) {
			for (; next < var.getKey(); next++) {
				cpcl.append("\r\n");
			}
			cpcl.append(var.getValue()).append("\r\n");
			next = var.getKey() + 1;
		}
		return cpcl.toString();
	}
}
