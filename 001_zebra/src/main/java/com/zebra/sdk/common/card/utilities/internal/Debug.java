/*
 * Sends messages to a log4j Logger at the level given by DataLogType, but only while the static
 * log flag is true; the static initializer leaves it false and logger starts null, so print writes
 * nothing until both are set elsewhere. stackTraceToString renders an exception's stack trace as a
 * String for use in such messages.
 */
package com.zebra.sdk.common.card.utilities.internal;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.log4j.Logger;

public class Debug {

	static final boolean DEBUG = false;
	static boolean log=false;


	static {

		// Logging stays disabled
		try{


			log=false;
		}
		catch(Exception e)
		{
			log=false;
		}

	}

	protected static Object logger=null;
	public enum DataLogType
	{
		Info(0),
		Warn(1),
		Debug(2),
		Error(3);

		private final int value;
		DataLogType(int value){
			this.value=value;
		}
		int getValue() {
			return this.value;
		}
	}

	public static String stackTraceToString(Exception e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		return sw.toString();
	}
	public static void print(String message, DataLogType type) {
		try
		{
			if (log) {
				switch (type) {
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
				}
			}
		}
		catch (Exception ex)
		{

			// Any failure here, such as a null logger or an object that is not a log4j Logger,
			// turns logging off for all later calls.
			log=false;//disable logging.  something did not work as expected.
		}
		catch(NoClassDefFoundError error){
			//no class was found
			log=false;
		}
	}


}
