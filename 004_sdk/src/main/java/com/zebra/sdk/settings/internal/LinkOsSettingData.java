package com.zebra.sdk.settings.internal;

/**
 * Internal use only.
 * <p>
 * One setting as a Link-OS printer describes it in its <code>allconfig</code> answer, such as
 * <code>{"value":"15","type":"integer","range":"0-30","clone":true,"archive":true,"access":"RW"}</code>.
 * The field names are the JSON names.
 */
public class LinkOsSettingData {

	/** The current value. */
	public String value;

	/** The type, such as <code>integer</code>, <code>double</code>, <code>string</code> or <code>enum</code>. */
	public String type;

	/** The values it may take: <code>min-max</code> or a comma-separated list. */
	public String range;

	/** True if a profile copies it to other printers. */
	public boolean clone;

	/** True if a backup keeps it. */
	public boolean archive;

	/** <code>R</code>, <code>W</code> or <code>RW</code>. */
	public String access;
}
