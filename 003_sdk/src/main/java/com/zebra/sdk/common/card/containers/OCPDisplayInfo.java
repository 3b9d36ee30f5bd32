package com.zebra.sdk.common.card.containers;

import java.util.HashMap;
import java.util.Map;

/**
 * Contains the content of the operator control panel display.
 */
public class OCPDisplayInfo {

	/**
	 * Display lines by line number. Created empty so parsers can add lines directly.
	 */
	public Map<Integer, OCPLine> line = new HashMap<Integer, OCPLine>();

	/**
	 * True to lock the display against other updates.
	 */
	public boolean lock;
}
