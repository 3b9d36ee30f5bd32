package com.zebra.sdk.common.card.enumerations;

/**
 * The SmartCardType enumerated type specifies the kind of smart cards to use.
 */
public enum SmartCardType {
	
	/** Use no smart card */
	None(0),
	
	/** Use a contact-style smart card slot */
	Contact(1),
	
	/** Use a MIFARE-style smart card slot */
	MIFARE(3),
	
	/** use a UHF-style smart card slot */
	UHF(5),
	
	/** Use a FeliCa-style smart card slot */
	FeliCa(7),
	
	/** Use another type of smart card slot */
	Other(8);

	/**
	 * Codes are not contiguous (0, 1, 3, 5, 7, 8), so use getValue rather than ordinal() to get
	 * the code.
	 */
	private int value;
	
	private SmartCardType(int value)
	{
		this.value = value;
	}

	/**
	 * Gets the integer value of the enumerated smart card type.
	 * @return The integer value of the smart card type.
	 */
	public int getValue()
	{
		return value;
	}
}
