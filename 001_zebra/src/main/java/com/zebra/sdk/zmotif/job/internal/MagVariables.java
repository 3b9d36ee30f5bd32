package com.zebra.sdk.zmotif.job.internal;

import com.zebra.sdk.common.card.enumerations.CardSide;

/**
 * A class to hold mag configuration values
 */
public class MagVariables {
	// These can be passed in

	private final String coercivity;
	/**
	 * Track data, densities, data formats, coercivity, encoding type, side and the two flags are
	 * fixed at construction. Sentinels, smart sensing formats, character bits and parity can be
	 * changed and start from the constructor defaults.
	 */
	private final String encodingType; // ISO, JIS II
	private final String trk1DataFormat;
	private final String trk2DataFormat;
	private final String trk3DataFormat;
	/**
	 * Raw track data is kept apart from the start and end sentinel fields, which are held and set
	 * separately.
	 */
	private final String track1; //Actual Data Stream
	private final String track2; //Actual Data Stream
	private final String track3; //Actual Data Stream
	private final int track1Density;
	private final int track2Density;
	private final int track3Density;
	/**
	 * Smart sensing formats start as empty strings until a setter replaces them.
	 */
	private String trk1Format;
	private String trk1Start;
	private String trk1End;
	private String trk2Format;
	private String trk2Start;
	private String trk2End;
	private String trk3Format;
	private String trk3Start;
	private String trk3End;
	private int trk1CharBits;
	private int trk2CharBits;
	private int trk3CharBits;
	private String trk1CharParity;
	private String trk2CharParity;
	private String trk3CharParity;

	private final CardSide magSide;
	private final boolean magOnly;
	private final boolean verifyMag;


	//Constructor
	//Sentinels, character bits and parity start with default values

	public MagVariables(CardSide magSide,String track1, int track1Density, String track2, int track2Density,
						String track3, int track3Density, String encodingType, String trk1DataFormat, 
						String trk2DataFormat, String trk3DataFormat,String coercivity,boolean verifyMag, boolean magOnly){
		// Every argument is stored as given, with no null or range check. A null side is accepted
		// here and only fails when getSide is called.
		this.track1=track1;
		this.track1Density=track1Density;
		this.trk1DataFormat=trk1DataFormat;
		this.track2=track2;
		this.track2Density=track2Density;
		this.trk2DataFormat=trk2DataFormat;
		this.track3=track3;
		this.track3Density=track3Density;
		this.trk3DataFormat=trk3DataFormat;
		this.encodingType=encodingType;
		this.coercivity=coercivity;
		this.verifyMag=verifyMag;
		this.magSide=magSide;
		this.magOnly=magOnly;
		this.trk1Format="";
		this.trk1Start="%";
		this.trk1End="?";
		this.trk2Format="";
		this.trk2Start=";";
		this.trk2End="?";
		this.trk3Format="";
		this.trk3Start=";";
		this.trk3End="?";	
		// Track 1 uses 7 bits per character and tracks 2 and 3 use 5, which gives 128 against 32
		// possible codes per character. Nothing ties bits, parity and sentinels together, so
		// changing one track's encoding means setting all three.
		this.trk1CharBits=7;
		this.trk2CharBits=5;
		this.trk3CharBits=5;	
		this.trk1CharParity="odd";
		this.trk2CharParity="odd";
		this.trk3CharParity="odd";	

	}

	/**
	 * @return true if job has mag data only and no image to print
	 */
	public boolean getIsMagOnly() {
		return magOnly;
	}

	/**
	 * Get the mag side per card manager spec
	 * @return the magnetic encoder side to read from or write to (if present on printer)
	 */
	public int getSide() {
		// Returns the numeric code of the CardSide, not the enum. A null side throws
		// NullPointerException here.
		return magSide.getValue();
	}

	/**
	 * Get the Mag Encoding Type per card manager spec
	 * @return the magnetic stripe encoding standard to use
	 */
	public String getEncodingType() {
		return encodingType;
	}

	/**
	 * Get the Mag Coercivity per card manager spec
	 * @return the magnetic encoder coercivity to use
	 */
	public String getCoercivity() {
		return coercivity;
	}

	/**
	 * Get whether to verify mag.
	 * @return whether to verify the mag encoding job
	 */
	public boolean getVerification() {
		return verifyMag;
	}


	/**
	 * Get the Track 1 data stream information
	 * @return the magnetic encoder Track 1 data stream information
	 */
	public String getTrack1() {
		return track1;
	}

	/**
	 * Get the Track 1 data format information
	 * @return the magnetic encoder track 1 data format
	 */
	public String getTrk1DataFormat() {
		return trk1DataFormat;
	}

	/**
	 * Get the Mag Track 1 Density per card manager spec
	 * @return the magnetic encoder presets for track 1 density
	 */
	public int getTrk1Density() {
		return track1Density;
	}
	

	public int getTrk1CharBits() {
		return trk1CharBits;
	}

	/**
	 * Any int is accepted, including zero or negative values, and replaces the default of 7.
	 */
	public void setTrk1CharBits(int bits) {
		this.trk1CharBits=bits;
	}

	public String getTrk1CharParity() {
		return trk1CharParity;
	}
	
	/**
	 * Parity is free text. The default is "odd", and no value is checked here.
	 */
	public void setTrk1CharParity(String parity) {
		trk1CharParity = parity;
	}
		
	/**
	 * Get the Mag Track 1 Smart Sensing Format Information
	 * @return the magnetic encoder Track 1 Smart Sensing format
	 */
	public String getTrk1SSFormat() {
		return trk1Format;
	}

	/**
	 * Set the Mag Track 1 Smart Sensing Format Information
	 * @param format The magnetic encoder Track 1 Smart Sensing format
	 */
	public void setTrk1SSFormat(String format) {
		this.trk1Format = format;
	}
	
	/**
	 * Set the Mag Track 1 Start Sentinel Information
	 * @param start The magnetic encoder Track 1 Start Sentinel
	 */
	public void setTrk1Start(String start) {
		this.trk1Start = start;
	}
	
	/**
	 * Set the Mag Track 1 End Sentinel Information
	 * @param end The magnetic encoder Track 1 End Sentinel
	 */
	public void setTrk1End(String end) {
		this.trk1End = end;
	}
	
	/**
	 * Get the Mag Track 1 Start Sentinel Information
	 * @return the magnetic encoder Track 1 Start Sentinel
	 */
	public String getTrk1Start() {
		return trk1Start;
	}
	
	/**
	 * Get the Mag Track 1 End Sentinel Information
	 * @return the magnetic encoder Track 1 End Sentinel
	 */
	public String getTrk1End() {
		return trk1End;
	}
	
	/**
	 * Get the Track 2 data stream information
	 * @return the magnetic encoder Track 2 data stream information
	 */
	public String getTrack2() {
		return track2;
	}

	/**
	 * Get the Track 2  data format information
	 * @return the magnetic encoder track 2 data format
	 */
	public String getTrk2DataFormat() {
		return trk2DataFormat;
	}

	/**
	 * Get the Mag Track 2  Density per card manager spec
	 * @return the magnetic encoder presets for track 2  density
	 */
	public int getTrk2Density() {
		return track2Density;
	}
		
	public int getTrk2CharBits() {
		return trk2CharBits;
	}

	/**
	 * Any int is accepted and replaces the default of 5.
	 */
	public void setTrk2CharBits(int bits) {
		this.trk2CharBits=bits;
	}
	
	public String getTrk2CharParity() {
		return trk2CharParity;
	}
	
	public void setTrk2CharParity(String parity) {
		trk2CharParity = parity;
	}
		
	/**
	 * Get the Mag Track 2 Smart Sensing Format Information
	 * @return the magnetic encoder Track 2 Smart Sensing format
	 */
	public String getTrk2SSFormat() {
		return trk2Format;
	}

	/**
	 * Set the Mag Track 2 Smart Sensing Format Information
	 * @param format The magnetic encoder Track 2 Smart Sensing format
	 */
	public void setTrk2SSFormat(String format) {
		this.trk2Format = format;
	}
	
	/**
	 * Set the Mag Track 2 Start Sentinel Information
	 * @param start The magnetic encoder Track 2 Start Sentinel
	 */
	public void setTrk2Start(String start) {
		this.trk2Start = start;
	}
	
	/**
	 * Set the Mag Track 2 End Sentinel Information
	 * @param end The magnetic encoder Track 2 End Sentinel
	 */
	public void setTrk2End(String end) {
		this.trk2End = end;
	}
	
	/**
	 * Get the Mag Track 2 Start Sentinel Information
	 * @return the magnetic encoder Track 2 Start Sentinel
	 */
	public String getTrk2Start() {
		return trk2Start;
	}
	
	/**
	 * Get the Mag Track 2 End Sentinel Information
	 * @return the magnetic encoder Track 2 End Sentinel
	 */
	public String getTrk2End() {
		return trk2End;
	}
	
	/**
	 * Get the Track 3 data stream information
	 * @return the magnetic encoder Track 3 data stream information
	 */
	public String getTrack3() {
		return track3;
	}

	/**
	 * Get the Track 3  data format information
	 * @return the magnetic encoder track 3 data format
	 */
	public String getTrk3DataFormat() {
		return trk3DataFormat;
	}

	/**
	 * Get the Mag Track 3  Density per card manager spec
	 * @return the magnetic encoder presets for track 3  density
	 */
	public int getTrk3Density() {
		return track3Density;
	}
			
	public int getTrk3CharBits() {
		return trk3CharBits;
	}

	/**
	 * Any int is accepted and replaces the default of 5.
	 */
	public void setTrk3CharBits(int bits) {
		this.trk3CharBits = bits;
	}
	
	public String getTrk3CharParity() {
		return trk3CharParity;
	}
	
	public void setTrk3CharParity(String parity) {
		this.trk3CharParity = parity;
	}
	
	/**
	 * Get the Mag Track 3 Smart Sensing Format Information
	 * @return the magnetic encoder Track 3 Smart Sensing format
	 */
	public String getTrk3SSFormat() {
		return trk3Format;
	}

	/**
	 * Set the Mag Track 3 Smart Sensing Format Information
	 * @param format The magnetic encoder Track 3 Smart Sensing format
	 */
	public void setTrk3SSFormat(String format) {
		this.trk3Format = format;
	}
		
	/**
	 * Set the Mag Track 3 Start Sentinel Information
	 * @param start The magnetic encoder Track 3 Start Sentinel
	 */
	public void setTrk3Start(String start) {
		this.trk3Start = start;
	}
	
	/**
	 * Set the Mag Track 3 End Sentinel Information
	 * @param end The magnetic encoder Track 3 End Sentinel
	 */
	public void setTrk3End(String end) {
		this.trk3End = end;
	}
	
	/**
	 * Get the Mag Track 3 Start Sentinel Information
	 * @return the magnetic encoder Track 3 Start Sentinel
	 */
	public String getTrk3Start() {
		return trk3Start;
	}
	
	/**
	 * Get the Mag Track 3 End Sentinel Information
	 * @return the magnetic encoder Track 3 End Sentinel
	 */
	public String getTrk3End() {
		return trk3End;
	}
}
