package com.zebra.sdk.zmotif.job.internal;

import com.zebra.sdk.common.card.containers.CardTypeInfo;
import com.zebra.sdk.zmotif.enumerations.internal.EncryptionType;

import java.util.ArrayList;
import java.util.List;

public class ZmotifJobVariables
{
    public boolean               readResponse         = true;
    public List<String>          cardValues           = new ArrayList<String>();
    /**
     * 256 + 4 = 260 slots, all null until filled.
     */
    public AvailableCards        availableCards[]     = new AvailableCards[256 + 4];
    private boolean              destinationSetByUser = false;
    public int copies = 0;
    public EncryptionType encryptionType  = EncryptionType.None;
    public boolean                      encryptJobControl = false;
    public boolean                      encryptGraphics = false;
    /**
     * resetJobVariables restores every public field to the value set here.
     */
    public String passPhrase = "";
    
    public static class AvailableCards
    {
        public String         description;
        public int            type;
        public CardTypeInfo   cardInfo;
    }

    /**
     * Set attribute destinationSetByUser, to identify the user has manually set the destination
     * 
     * @param set true if the use has set a specific destination
     */
    public void destinationSetByUser(boolean set) {
    	destinationSetByUser = set;
    }
    
    /**
     * get the value of destinationSetByUser
     * 
     * @return true if the user manually set the destination
     */
    public boolean destinationSetByUser() {
    	return destinationSetByUser;
    }
    
    /**
     * Reset job variables to their default values.
     */
    public void resetJobVariables()
    {
        readResponse         = true;
        // The list and array are replaced with new instances rather than cleared, so references
        // held elsewhere keep their old contents.
        cardValues           = new ArrayList<String>();
        availableCards       = new AvailableCards[256 + 4];
        copies = 0;
        destinationSetByUser = false;
        encryptionType  = EncryptionType.None;
        encryptJobControl = false;
        encryptGraphics = false;
        passPhrase = "";
    }
}
