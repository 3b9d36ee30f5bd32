package com.zebra.sdk.common.card.utilities.internal;

import com.zebra.sdk.common.card.containers.ParameterInfo;
import com.zebra.sdk.settings.Setting;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Utilities {

    /**
     * Filters out any values in a map with keys that start with the specified key string.
     *
     * NOTE: Filtered values are removed from the original map!
     *
     * @param key       - strings to filter with
     * @param values    - original map of values
     *
     * @return  - filtered map of values
     */
    public static Map<String, String> filterMap(String key, Map<String, String> values) {
        // LinkedHashMap keeps the input iteration order. For example, key "ribbon." on
        // {ribbon.type, head.temp, ribbon.count} returns {ribbon.type, ribbon.count} and leaves
        // only head.temp in values. An empty key matches and moves every entry.
        Map<String, String> filteredMap = new LinkedHashMap<String, String>();

        // Copy the original list (this is done to avoid a ConcurrentModificationException when
        //   attempting to delete while iterating)
        Map<String, String> listCopy = new LinkedHashMap<String, String>(values);

        // Loop through the keys and add values with keys that match to the filtered map, remove from array
        Set<String> keys = listCopy.keySet();
        Iterator<String> iterator = keys.iterator();
        while (iterator.hasNext()) {

            // Get the current key; add matching entries to the filtered values
            String currentKey = iterator.next();
            if (currentKey.startsWith(key)) {
                filteredMap.put(currentKey, listCopy.get(currentKey));

                // Remove from original list as well after it is added to the filtered output list
                values.remove(currentKey);
            }
        }

        // Return filtered map
        return filteredMap;
    }

    /**
     * Removes all values in the list that start with the specified key
     * @param key
     * @param values
     */
    public static void removeFromList(String key, List<String> values) {
        // Check to see if the values list contains the key
        for (int i = 0; i < values.size(); i++) {
            // Each removal restarts the scan through a recursive call, so recursion depth grows
            // with the number of matches. On return, every entry starting with key is gone.
            if (values.get(i).startsWith(key)) {
                // remove the value and recursively call removeFromList again
                values.remove(i);
                Utilities.removeFromList(key, values);
            }
        }
    }


    /**
     * The range must be "min-max". The search for "-" starts at index 1 so a leading minus stays
     * with min: "-10-50" gives -10 and 50, and "-10--5" gives -10 and -5. With no separator,
     * substring throws StringIndexOutOfBoundsException. Any type other than double or integer
     * returns null, even when paramInfo was passed in.
     */
    public static ParameterInfo settingToParameterInfo(ParameterInfo paramInfo, Setting setting) throws NumberFormatException
    {
    	String range = setting.getRange();
    	String type = setting.getType();

        // A passed-in object is reused and its value, minValue and maxValue are overwritten.
        paramInfo = paramInfo == null ? new ParameterInfo() : paramInfo;
    	if("double".equals(type))
    	{
    		paramInfo.value = Double.parseDouble(setting.getValue());
    		paramInfo.minValue = Double.parseDouble(range.substring(0, range.indexOf("-", 1)));
    		paramInfo.maxValue = Double.parseDouble(range.substring(range.indexOf("-", 1) + 1, range.length()));
    	}
    	else if("integer".equals(type))
    	{
    		paramInfo.value = Integer.parseInt(setting.getValue());
    		paramInfo.minValue = Integer.parseInt(range.substring(0, range.indexOf("-", 1)));
    		paramInfo.maxValue = Integer.parseInt(range.substring(range.indexOf("-", 1) + 1, range.length()));
    	}
    	else
    	{
    		paramInfo = null;
    	}
    	
    	return paramInfo;
    }
    
    /**
     * Same parsing and range rules as above, but always starts from a new ParameterInfo.
     */
    public static ParameterInfo settingToParameterInfo(Setting setting)
    {
    	String range = setting.getRange();
    	String type = setting.getType();
    	ParameterInfo paramInfo = new ParameterInfo();
    	if("double".equals(type))
    	{
    		paramInfo.value = Double.parseDouble(setting.getValue());
    		paramInfo.minValue = Double.parseDouble(range.substring(0, range.indexOf("-", 1)));
    		paramInfo.maxValue = Double.parseDouble(range.substring(range.indexOf("-", 1) + 1, range.length()));
    	}
    	else if("integer".equals(type))
    	{
    		paramInfo.value = Integer.parseInt(setting.getValue());
    		paramInfo.minValue = Integer.parseInt(range.substring(0, range.indexOf("-", 1)));
    		paramInfo.maxValue = Integer.parseInt(range.substring(range.indexOf("-", 1) + 1, range.length()));
    	}
    	else
    	{
    		paramInfo = null;
    	}
    	return paramInfo;
    }
    
    /**
     * Search the data in {@code data} for the first index of {@code pattern}.
     * <p>
     * This is an implementation of the Knuth-Morris-Pratt algorithm.
     * 
     * @param data a {@code byte[]} to be searched
     * @param pattern a {@code byte[]} to that is being searched for in {@code data}
     * @return the first index where the {@code pattern} begins in the {@code data}
     * or -1 if one cannot be found
     */
    public static int indexOfByteArrayPattern(byte[] data, byte[] pattern) {
        int[] failure = computeFailure(pattern);
        int j = 0;
        // Empty data always returns -1, whatever the pattern.
        if(data.length == 0) {
            return -1;
        }
        for(int i = 0; i < data.length; i++) {
            // On a mismatch j falls back through the failure table while i never moves backward.
            // The search is linear in data length plus pattern length.
            while(j > 0 && pattern[j] != data[i]) {
                j = failure[j-1];
            }
            if (pattern[j] == data[i]) {
                j++;
            }
            if (j == pattern.length ) {
                // i is the index of the last matched byte; a 3-byte pattern ending at i = 7 starts
                // at 5.
                return i - pattern.length + 1;
            }
        }
        return -1;
    }
    
    /**
     * Search the data in {@code data} beginning at {@code start} for the first index of {@code pattern}.
     * <p>
     * This is an implementation of the Knuth-Morris-Pratt algorithm.
     * 
     * @param data a {@code byte[]} to be searched
     * @param start the starting index of the {@code data} where the search begins
     * @param pattern a {@code byte[]} to that is being searched for in {@code data}
     * @return the first index where the {@code pattern} begins in the {@code data}
     * or -1 if one cannot be found
     */
    public static int indexOfByteArrayPattern(byte[] data, int start, byte[] pattern) {
        int[] failure = computeFailure(pattern);
        int j = 0;
        if(data.length == 0) {
            return -1;
        }
        // start must lie within data; the index returned is absolute in data, not relative to
        // start.
        for(int i = start; i < data.length; i++) {
            while(j > 0 && pattern[j] != data[i]) {
                j = failure[j-1];
            }
            if (pattern[j] == data[i]) {
                j++;
            }
            if (j == pattern.length ) {
                return i - pattern.length + 1;
            }
        }
        return -1;
    }
    
    /**
     * Computes the failure function using a boot-strapping process,
     * where the pattern is matched against itself.
     */
    private static int[] computeFailure(byte[] pattern) {
        // failure[i] is the length of the longest proper prefix of pattern[0..i] that is also its
        // suffix. For example, "ABAB" gives [0, 0, 1, 2].
        int[] failure = new int[pattern.length];
    
        int j = 0;
        for(int i = 1; i < pattern.length; i++) {
            while(j > 0 && pattern[j] != pattern[i]) {
                j = failure[j - 1];
            }
            if(pattern[j] == pattern[i]) {
                j++;
            }
            failure[i] = j;
        }
    
        return failure;
    }
    
    /**
     * Sleep for waitTimeValue milliseconds.
     * 
     * @param waitTimeValue	the number of milliseconds to delay for.
     */
    public static void wait(int waitTimeValue) {
		try {
			// An interrupt ends the sleep early, is printed, and the interrupted flag is set
			// again because Thread.sleep clears it when it throws.
			Thread.sleep(waitTimeValue);
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}
    }
}
