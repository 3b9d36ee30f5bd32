/*
 * Holds mutable per-job state that job helpers share by reference; buildJobControl reads
 * encryptionType and encryptJobControl when deciding whether to build the XML. resetJobVariables
 * returns every field to its declared starting value, swapping in a new empty list and array.
 */
package com.zebra.sdk.zmotif.job.internal;

import com.zebra.sdk.common.card.containers.CardTypeInfo;
import com.zebra.sdk.zmotif.enumerations.internal.EncryptionType;

import java.util.ArrayList;
import java.util.List;

public class JobVariables {
	
	public boolean readResponse = true;
	public List<String> cardValues  = new ArrayList<String>();
	/**
	 * Fixed at 260 slots, each null until filled; reset allocates a fresh null-filled array.
	 */
	public AvailableCards[] availableCards = new AvailableCards[260];
	private boolean destinationSetByUser = false;
	public int copies = 0;
	public EncryptionType encryptionType = EncryptionType.None;
	public boolean encryptJobControl = false;
	public boolean encryptGraphics = false;
	public String passPhrase = "";
	
	/**
	 * Overloaded name: the one-argument form sets the flag, the no-argument form reads it.
	 */
	public void destinationSetByUser(boolean val ){
		destinationSetByUser = val;
	}
	
	public boolean destinationSetByUser(){
		return destinationSetByUser;
	}
	
	public void resetJobVariables() {
		readResponse = true;
		cardValues = new ArrayList<String>();
		availableCards = new AvailableCards[260];
		copies = 0;
		destinationSetByUser = false;
		this.encryptionType = EncryptionType.None;
		this.encryptJobControl = false;
		this.encryptGraphics = false;
		this.passPhrase = "";
	}
	
	public static class AvailableCards{
		public int type;
		public String description;
		public CardTypeInfo cardInfo;
	}

}
