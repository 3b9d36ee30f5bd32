package com.zebra.sdk.zmotif.job.internal;

/**
 * Plain holder for one card's job values. The constructor assigns every field, so the initial
 * values here (thickness 30, one copy, feeder 1, "eject") never survive construction.
 */
public class CardVariables {
	
	private boolean deleteAfter = false;
	private boolean ocpReprint = false;
	private int cardThickness = 30;
	private int copies = 1;
	private int feederSource = 1;
	
	private String cardType = "";
	private String dataSource = "";
	private String destination = "eject";
	
	
	
	/**
	 * No validation: null strings and zero or negative numbers are stored as given.
	 */
	public CardVariables(int feederSource, String cardType, int copies, String dataSource, int cardThickness, boolean deleteAfter, String destination, boolean ocpReprint) {
		// Only the feeder goes through its setter, so any rule added to setFeederSource applies at
		// construction while the other setters are bypassed.
		setFeederSource(feederSource);
		this.cardType = cardType;
		this.copies = copies;
		this.dataSource = dataSource;
		this.cardThickness = cardThickness;
		this.deleteAfter = deleteAfter;
		this.destination = destination;
		this.ocpReprint = ocpReprint;
	}
	
	
	/**
	 * @return the feederSource
	 */
	public int getFeederSource() {
		return this.feederSource;
	}
	
	
	/**
	 * Set the feederSource
	 */
	public void setFeederSource(int feederSource) {
		this.feederSource = feederSource;
	}
	
	
	/** Return the cardType */
	public String getCardType() {
		return this.cardType;
	}
	
	
	/**
	 * Set the cardType
	 */
	public void setCardType(String cardType) {
		this.cardType = cardType;
	}
	
	
	/** Return the copies */
	public int getCopies() {
		return this.copies;
	}
	
	
	/**
	 * Set the copies
	 */
	public void setCopies(int copies) {
		this.copies = copies;
	}

	/** Return the dataSource */
	public String getDataSource() {
		return this.dataSource;
	}
	
	
	/**
	 * Set the dataSource
	 */
	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}
	
	/** Return the cardThickness */
	public int getCardThickness() {
		return this.cardThickness;
	}
	
	
	/**
	 * Set the cardThickness
	 */
	public void setCardThickness(int cardThickness) {
		this.cardThickness = cardThickness;
	}
	
	
	/** Return the destination */
	public String getDestination() {
		return this.destination;
	}
	
	
	/**
	 * Set the destination
	 */
	public void setDestination(String destination) {
		this.destination = destination;
	}
	
	/** Return the deleteAfter */
	public boolean getDeleteAfter() {
		return this.deleteAfter;
	}
	
	
	/**
	 * Set the deleteAfter
	 */
	public void setDeleteAfter(boolean deleteAfter) {
		this.deleteAfter = deleteAfter;
	}
	
	/** Return the ocpReprint */
	public boolean getOCPReprint() {
		return this.ocpReprint;
	}
	
	
	/**
	 * Set the ocpReprint
	 */
	public void setOCPReprint(Boolean ocpReprint) {
		// Takes a boxed Boolean; passing null throws NullPointerException when it is unboxed into
		// the primitive field.
		this.ocpReprint = ocpReprint;
	}
}
