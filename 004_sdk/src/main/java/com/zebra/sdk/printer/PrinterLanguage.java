package com.zebra.sdk.printer;

/**
 * The control languages a label printer can speak.
 */
public enum PrinterLanguage {
	/** ZPL II */
	ZPL,
	/** CPCL, the language of mobile and receipt printers */
	CPCL
}
