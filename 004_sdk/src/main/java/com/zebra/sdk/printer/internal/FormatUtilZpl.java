package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.internal.PrinterCommandImpl;
import com.zebra.sdk.printer.FieldDescriptionData;

import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Prints the formats stored on a ZPL printer: <code>^XF</code> recalls the format, and
 * <code>^FN</code> fields take the variable data.
 */
public class FormatUtilZpl extends FormatUtilA {

	private static final Pattern FIELD_NUMBER = Pattern.compile("\\^FN(\\d+)(?:\"([^\"]*)\")?");

	public FormatUtilZpl(Connection connection) {
		super(connection);
	}

	@Override
	public byte[] retrieveFormatFromPrinter(String formatPathOnPrinter) throws ConnectionException {
		// ^HF sends the stored format back to the host.
		return new PrinterCommandImpl("^XA^HF" + formatPathOnPrinter + "^XZ").sendAndWaitForResponse(connection, connection.getMaxTimeoutForRead(), connection.getTimeToWaitForMoreData());
	}

	@Override
	public FieldDescriptionData[] getVariableFields(String formatContents) {
		return getVariableFieldsS(formatContents);
	}

	/**
	 * @param formatContents the text of a format
	 * @return its <code>^FN</code> fields, one per number, by number
	 */
	public static FieldDescriptionData[] getVariableFieldsS(String formatContents) {
		Map<Integer, FieldDescriptionData> fields = new TreeMap<Integer, FieldDescriptionData>();
		Matcher m = FIELD_NUMBER.matcher(formatContents);
		while (m.find()) {
			int number = Integer.parseInt(m.group(1));
			if (!fields.containsKey(number) || m.group(2) != null) {
				fields.put(number, new FieldDescriptionData(number, m.group(2)));
			}
		}
		return fields.values().toArray(new FieldDescriptionData[0]);
	}

	/**
	 * @param formatContents the text of a format
	 * @return the name the format is stored under by its <code>^DF</code> command, or null
	 */
	public static String extractDFName(String formatContents) {
		Matcher m = Pattern.compile("\\^DF([^\\^~]+)").matcher(formatContents);
		return m.find() ? m.group(1).trim() : null;
	}

	@Override
	protected String recall(String formatPathOnPrinter, Map<Integer, String> vars) {
		return buildRecall(formatPathOnPrinter, vars);
	}

	/**
	 * @param formatPathOnPrinter the stored format, such as <code>E:FORMAT.ZPL</code>
	 * @param vars the data of each field, by field number
	 * @return ^XA^XF<format>^FS, one ^FN<n>^FD<data>^FS per field, ^XZ
	 */
	public static String buildRecall(String formatPathOnPrinter, Map<Integer, String> vars) {
		StringBuilder zpl = new StringBuilder("^XA^XF").append(formatPathOnPrinter).append("^FS");
		for (Map.Entry<Integer, String> var : vars.entrySet()) {
			zpl.append("^FN").append(var.getKey()).append("^FD").append(var.getValue()).append("^FS");
		}
		return zpl.append("^XZ").toString();
	}
}
