/*
 * Turns an exception's stack trace into a string, and routes a message to the info, warn, debug or
 * error method of a log4j Logger chosen by its DataLogType. Output happens only while log is true,
 * and the static block leaves it false.
 */
package com.zebra.sdk.zxp.common.internal;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import org.apache.log4j.Logger;

public class Debug {
	static final boolean DEBUG = false;
	private static boolean log = false;
	/**
	 * Typed as Object and cast to a log4j Logger in print, so it must hold a Logger whenever log
	 * is true.
	 */
	protected static Object logger = null;

	public enum DataLogType {
		Info(0),
		Warn(1),
		Debug(2),
		Error(3);
		
		private final int value;
		DataLogType(int value) {
			this.value = value;
		}
		
		int getValue() {
			return value;
		}
	}
	
	static {
		try {
			// Logging stays disabled
			log = false;
		}
		catch (NoClassDefFoundError |Exception e) {
			log = false;
		}
	}
	
	/**
	 * Prints the full trace through a PrintWriter that writes into a StringWriter, then returns
	 * the collected text.
	 */
	public static String stackTraceToString(Exception e) {
		final Writer result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		e.printStackTrace(printWriter);
		return result.toString();
	}

	public static void print( String message, DataLogType dataLogType) 
	{
		// With log false, print returns without touching logger.
		if (log) 
		{
			switch (dataLogType) {
			case Info:
				((Logger)logger).info(message);
				break;
			case Warn:
				((Logger)logger).warn(message);
				break;
				
			case Debug:
				((Logger)logger).debug(message);
				break;	
			case Error:
				((Logger)logger).error(message);
				break;				
					
			default:
				break;
			}
		}
	}
	

}
