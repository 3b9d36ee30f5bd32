package com.zebra.sdk.common.card.enumerations;

/**
 * The PrintType enumerated type specifies the kind of print operation to use.
 */
public enum PrintType {

	/** Use color printing */
	Color("color"),

	/** Use Monochrome UV printing */
	MonoUV("monouv"),

	/** Use Monochrome Black printing */
	MonoK("monok"),

	/** Use Monochome High Black printing */
	MonoKHigh("monokhigh"),

	/** Use Monochrome White Resin printing */
	WhiteResin("monox"),

	/** Use Monochome White printing */
	MonoWhite("monowhite"),

	/** Use Monochome High White printing */
	MonoWhiteHigh("monowhitehigh"),

	/** Use Overlay printing */
	Overlay("overlay"),

	/** Use monochrome UV printing */
	GrayUV("grayuv"),

	/** Use monochrome dye printing */
	GrayDye("graydye"),

	/** Use no printing */
	Inhibit("inhibit"),

	/** Use helper monochrome color */
	Helper("helper");

	/**
	 * Lowercase key for each print type. It does not always follow the constant name, e.g.
	 * WhiteResin carries "monox", so use getValue rather than name() when a key is needed.
	 */
	private String value;

	private PrintType(String value)
	{
		this.value = value;
	}

	/**
	 * Gets the value of this PrintType
	 * @return print type value
	 */
	public String getValue()
	{
		return value;
	}
}
