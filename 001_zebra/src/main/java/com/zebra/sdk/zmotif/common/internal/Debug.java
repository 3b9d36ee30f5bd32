/*
 * Forwards messages to a log4j logger by severity and turns exception stack traces into strings.
 * print acts only while the log flag is set, and any failure, including log4j classes being
 * absent, clears the flag so later calls skip logging.
 */
package com.zebra.sdk.zmotif.common.internal;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.log4j.Logger;

public class Debug {
	final static boolean DEBUG = false;
	
	static boolean log = false;
	
	protected static Object logger = null;
	
	static {
		try {
			
	    	log = false;
		
		} catch (Exception e) {
			log = false;
		}
	}
	
	
	public static String stackTraceToString(Exception ex)
	{
		StringWriter writer = new StringWriter();
		// Writing the trace through a PrintWriter into a StringWriter captures all of it as one
		// string.
		ex.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
	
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
	

	public static void print(String message, DataLogType dataLogType) {
		
		try {
			if (log) {
				switch (dataLogType) {
				case Info:
					((Logger) logger).info(message);
					break;
				case Warn:
					((Logger) logger).warn(message);
					break;
				case Debug:
					((Logger) logger).debug(message);
					break;
				case Error:
					((Logger) logger).error(message);
					break;
				default:
					break;
				}
			}
		} catch (NoClassDefFoundError e) {
			log = false;
		}
		catch (Exception ex) {
			log = false;
		}
	}
}
