/*
 * Maps each alert destination to the text the printer uses for it in alert settings, and turns
 * that text back into a constant when alerts are read from a printer.
 */
package com.zebra.sdk.settings;

import com.zebra.sdk.device.ZebraIllegalArgumentException;

public enum AlertDestination {
	SERIAL("SERIAL"),
	PARALLEL("PARALLEL"),
	EMAIL("E-MAIL"),
	TCP("TCP"),
	UDP("UDP"),
	SNMP("SNMP"),
	USB("USB"),
	HTTP("HTTP-POST"),
	SDK("SDK");
	
	private String destination;
	
	private AlertDestination(String destination) {
		this.destination = destination;
	}
	
	public String getDestinationAsSGDString() {
		String result = destination.toUpperCase();
		return result;
	}
	
	/**
	 * Matching is exact and case-sensitive against the stored text, so "E-MAIL" and "HTTP-POST"
	 * resolve but "EMAIL" or "tcp" throw.
	 */
	public static AlertDestination createAlertDestination(String destination) throws ZebraIllegalArgumentException {
		for (AlertDestination ad : values()) {
			if (ad.destination.equals(destination)) return ad;
		}
		
		throw new ZebraIllegalArgumentException("Invalid alert destination.");
	}
}
