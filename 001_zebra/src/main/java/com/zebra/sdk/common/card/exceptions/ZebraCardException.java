package com.zebra.sdk.common.card.exceptions;

/**
 * The ZebraCardException represents any error in the common card package.
 */
public class ZebraCardException extends Exception {
	private static final long serialVersionUID = 3791451210027967941L;

	public ZebraCardException(){ super(); }
	public ZebraCardException(String msg){ super(msg); }
	public ZebraCardException(Throwable cause){ super(cause); }
	public ZebraCardException(String msg, Throwable cause){ super(msg, cause); }

	/**
	 * An error the printer or the SDK reports by code; the message is the error's text.
	 */
	public ZebraCardException(int errorCode, String errorMsg){ super(errorMsg); }

	public ZebraCardException(int errorCode, String errorMsg, Throwable cause){ super(errorMsg, cause); }
	
	/**
	 * The code goes before the text, so ("Reset", "timeout", 7) gives the message "Reset failed
	 * (7) - timeout".
	 */
	public ZebraCardException(String actionName, String errorMsg, int errorCode){
		super(String.format("%s failed (%d) - %s", actionName, errorCode, errorMsg));
	}
	
	public ZebraCardException(String actionName, String errorMsg, int errorCode, Throwable cause){
		super(String.format("%s failed (%d) - %s", actionName, errorCode, errorMsg), cause);
	}
}
