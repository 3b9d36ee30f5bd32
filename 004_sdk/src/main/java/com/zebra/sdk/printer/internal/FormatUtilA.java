package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.FormatUtil;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Prints stored formats by sending the recall command of each language's subclass.
 */
public abstract class FormatUtilA implements FormatUtil {

	protected Connection connection;

	protected FormatUtilA(Connection connection) {
		this.connection = connection;
	}

	@Override
	public void printStoredFormat(String formatPathOnPrinter, String[] vars) throws ConnectionException {
		printStoredFormat(formatPathOnPrinter, toMap(vars));
	}

	@Override
	public void printStoredFormat(String formatPathOnPrinter, String[] vars, String encoding) throws ConnectionException, UnsupportedEncodingException {
		printStoredFormat(formatPathOnPrinter, toMap(vars), encoding);
	}

	@Override
	public void printStoredFormat(String formatPathOnPrinter, Map<Integer, String> vars) throws ConnectionException {
		connection.write(recall(formatPathOnPrinter, vars).getBytes());
	}

	@Override
	public void printStoredFormat(String formatPathOnPrinter, Map<Integer, String> vars, String encoding) throws ConnectionException, UnsupportedEncodingException {
		connection.write(recall(formatPathOnPrinter, vars).getBytes(encoding));
	}

	/**
	 * @param formatPathOnPrinter the stored format
	 * @param vars the data of each field, by field number
	 * @return the commands that print the format with the data
	 */
	protected abstract String recall(String formatPathOnPrinter, Map<Integer, String> vars);

	/** The first value is field 1. */
	private static Map<Integer, String> toMap(String[] vars) {
		Map<Integer, String> map = new LinkedHashMap<Integer, String>();
		for (int i = 0; i < vars.length; i++) {
			map.put(i + 1, vars[i]);
		}
		return map;
	}
}
