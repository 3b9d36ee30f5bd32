package com.zebra.sdk.common.card.graphics.utilities.internal;

import com.zebra.android.common.card.graphics.enumerations.internal.ImageAdjustType;
import com.zebra.sdk.common.card.graphics.barcode.enumerations.ChecksumMode;

public class Utilities {
    // allowed values for threshold
    private static final int MIN_THRESHOLD_VALUE = 0;
    private static final int MAX_THRESHOLD_VALUE = 255;

    /**
     * Convert the input byte[] raw bytes data to long[] raw bytes data.
     *
     * @param input is the input byte[] raw bytes data
     * @return long[] raw bytes data
     */
    public static long[] byteArrayToLongArray(byte[] input) {
        // Bytes are pixel values, read unsigned: 0xFF becomes 255.
        long[] output = new long[input.length];
        
        for(int i=0; i<input.length;i++) {
            output[i] = input[i] & 0xFF;
        }
        
        return output;
    }

    /**
     * Convert a number in one scale to a number in a different scale with the same ratio
     *
     * @param value
     * @return float
     */
    public static float convertValue(ImageAdjustType type, float value){

    	try{
            double min ;
            double max;
            double scaledMin;
            double scaledMax;
            double scaledValue;

    		// A value of 0 returns 0 for every type. Opacity 0..100 maps to the 0.0..1.0 alpha of
    		// AlphaComposite.
    		if(value != 0 || type == ImageAdjustType.Opacity){
                scaledMin = -100;
                scaledMax = 100;
    			switch (type){
    				case ColorScale:
    				case Contrast:
    				case Brightness:
                        scaledMin = -127;
                        scaledMax = 127;
    					min = -25;
    					max = 25;
    					break;
    				case Opacity:
    					min = 0;
                        max = 100;
    					scaledMin = 0;
                        scaledMax = 1;
                        break;
    				default:
    					min = -25;
                        max = 25;
    					break;
    			}

                // convert from one scale to another
                scaledValue = ((value - min) * (scaledMax - scaledMin))/ (max - min)  + scaledMin;
    			return (float)scaledValue;
    		}
    	} 
    	catch(Exception e) {
    		// Exceptions are printed and the method returns 0.
    		e.printStackTrace();
    	}
    	
		return 0;
    }

    /**
     * Converts a barcode4j checksum mode to the SDK's.
     *
     * @param mode the barcode4j checksum mode
     * @return ChecksumMode
     */
    public static ChecksumMode convertChecksumMode(org.krysalis.barcode4j.ChecksumMode mode) {
        // barcode4j names its modes "auto", "ignore", "add" and "check".
        for (ChecksumMode checksumMode : ChecksumMode.values()) {
            if (checksumMode.name().equalsIgnoreCase(mode.getName())) {
                return checksumMode;
            }
        }
        return ChecksumMode.Auto;
    }

    /**
     * Converts the SDK's checksum mode to barcode4j's.
     *
     * @param mode the SDK checksum mode
     * @return org.krysalis.barcode4j.ChecksumMode
     */
    public static org.krysalis.barcode4j.ChecksumMode convertChecksumMode(ChecksumMode mode) {
        return org.krysalis.barcode4j.ChecksumMode.byName(mode.name().toLowerCase());
    }

    /**
     * Throw IllegalArgumentException if the threshold value is not within range 0:255 
     * @param threshold
     * @throws IllegalArgumentException
     */
    public static void throwExceptionForInvalidThreshold(int threshold) throws IllegalArgumentException {
        // Both bounds are inclusive, so 0 and 255 are accepted.
        if (threshold < MIN_THRESHOLD_VALUE || threshold > MAX_THRESHOLD_VALUE) {
            throw new IllegalArgumentException("Invalid threshold value" + " - " +
                    "range:" + MIN_THRESHOLD_VALUE + "-" + MAX_THRESHOLD_VALUE);
        }
    }
}
