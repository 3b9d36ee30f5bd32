package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.internal.PrinterCommandImpl;
import com.zebra.sdk.printer.FieldDescriptionData;

import java.util.Map;
import java.util.TreeMap;

/**
 * Prints the formats stored on a CPCL printer: <code>! UF name</code> recalls the format, and the
 * lines after it fill its variable fields (each <code>\\</code> of the format) in order.
 */
public class FormatUtilCpcl extends FormatUtilA {

	public FormatUtilCpcl(Connection connection) {
		super(connection);
	}

	@Override
	public byte[] retrieveFormatFromPrinter(String formatPathOnPrinter) throws ConnectionException {
		return new PrinterCommandImpl("! U1 do \"file.type\" \"" + formatPathOnPrinter + "\"\r\n").sendAndWaitForResponse(connection, connection.getMaxTimeoutForRead(), connection.getTimeToWaitForMoreData());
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
	@Override
	protected String recall(String formatPathOnPrinter, Map<Integer, String> vars) {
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
