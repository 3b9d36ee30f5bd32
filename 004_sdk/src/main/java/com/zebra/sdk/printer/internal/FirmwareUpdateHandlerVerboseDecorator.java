/*
 * Wraps another FirmwareUpdateHandler and, when verbose, echoes each event to standard output,
 * then forwards the event unchanged to the wrapped handler whether or not verbose is set. Progress
 * calls draw a 21-character text bar after a fixed label and redraw parts of it in place with
 * backspaces, using lastPercentComplete to skip repeated percentages.
 */
package com.zebra.sdk.printer.internal;

import com.zebra.sdk.printer.FirmwareUpdateHandler;
import com.zebra.sdk.printer.ZebraPrinterLinkOs;
import com.zebra.sdk.util.internal.StringUtilities;

public class FirmwareUpdateHandlerVerboseDecorator implements FirmwareUpdateHandler {

	private FirmwareUpdateHandler myDecoratedFimwareUpdateHander;
	private boolean isVerbose;
	private String connectionIdentifierString;
	private String firmwareFileIdentifierString;
	/**
	 * -1 means no bar has been drawn yet; otherwise it holds the last percentage below 100 that
	 * was drawn.
	 */
	private int lastPercentComplete = -1;
	
	public FirmwareUpdateHandlerVerboseDecorator(boolean isVerbose, String connectionIdentifierString, 
	                                             String firmwareFileIdentifierString, 
	                                             FirmwareUpdateHandler myDecoratedFimwareUpdateHander) {
	    this.myDecoratedFimwareUpdateHander = myDecoratedFimwareUpdateHander;
	    this.isVerbose = isVerbose;
	    this.connectionIdentifierString = connectionIdentifierString;
	    this.firmwareFileIdentifierString = firmwareFileIdentifierString;
	}

    @Override
    public void progressUpdate(int part, int total) {
        if(isVerbose) {
            // The empty frame, twenty spaces and a closing bracket, is printed while
            // lastPercentComplete is still -1, so later backspaces land inside it.
            if(lastPercentComplete == -1) {
                System.out.format("FW download progress : [%20s]", " ");
            }
            
            // The double division is truncated to an int: part 1 of 3 gives 33, and part 2 of 3
            // gives 66.
            int percentComplete = (int)(((double)part/total) * 100);
            
            // Backs up over the 12-character tail and writes 100, eight stars and the bracket,
            // which together fill those 12 places.
            if(percentComplete == 100){
                System.out.format("%s", StringUtilities.repeat("\b", 12));
                System.out.format("%s", "100");
                System.out.format("%s]%n", StringUtilities.repeat("*", 8));
            }
            else if(lastPercentComplete != percentComplete) {
                lastPercentComplete = percentComplete;
                int numStars = lastPercentComplete / 5;
                String percentString = String.format("%02d", lastPercentComplete);
                
                // At each multiple of 5 the whole bar is rewritten as a 9-wide star field, the
                // two-digit percent, then a trailing field and the bracket. For 35 this gives
                // seven stars and "35" padded to 11; for 60 it gives nine stars, "60", then 12 -
                // 11 = 1 star.
                if(lastPercentComplete % 5 == 0) {
                    System.out.format("%s", StringUtilities.repeat("\b", 21));
                    if(numStars < 10) {
                        System.out.format("%-9s", StringUtilities.repeat("*", numStars));
                        System.out.format("%-11s]", percentString);
                    }
                    else {
                        System.out.format("%-9s", StringUtilities.repeat("*", 9));
                        System.out.format("%-2s", percentString);
                        
                        int numRemainingStars = numStars - 11;
                        if(numRemainingStars < 0) {
                            numRemainingStars = 0;
                        }
                        
                        System.out.format("%-9s]", StringUtilities.repeat("*", numRemainingStars));
                    }
                }
                else {
                    // Other percentages rewrite only the 12-character tail: the two digits and a
                    // trailing field of numStars - 11 stars, which stays blank below 60%.
                    System.out.format("%s", StringUtilities.repeat("\b", 12));
                    System.out.format("%-2s", percentString);
                    
                    if(numStars < 11) {
                        System.out.format("%-9s]", " ");   
                    }
                    else {
                        int numRemainingStars = numStars - 11;
                        if(numRemainingStars < 0) {
                            numRemainingStars = 0;
                        }
                        
                        System.out.format("%-9s]", StringUtilities.repeat("*", numRemainingStars));
                    }
                }
            }
        }
        myDecoratedFimwareUpdateHander.progressUpdate(part, total);
    }

    @Override
    public void firmwareDownloadComplete() {
        if(isVerbose) {
            System.out.format("%s accepted firmware file %s%n", 
                    connectionIdentifierString, firmwareFileIdentifierString);
            System.out.format("Flashing firmware to printer...%n");
        }
        
        myDecoratedFimwareUpdateHander.firmwareDownloadComplete();
    }

    @Override
    public void printerOnline(ZebraPrinterLinkOs linkOsPrinter, String firmwareVerCautiouslyAssumedToBeValid) {
        if(isVerbose) {
            // %s formats the connection through its toString.
            System.out.format("%s is back online with address %s and firmware version %s%n", 
                    connectionIdentifierString, linkOsPrinter.getConnection(), 
                    firmwareVerCautiouslyAssumedToBeValid);
        }
        
        myDecoratedFimwareUpdateHander.printerOnline(linkOsPrinter, firmwareVerCautiouslyAssumedToBeValid);
    }
}
