package com.zebra.sdk.common.card.utilities.internal;

import com.zebra.sdk.common.card.containers.ParameterInfo;
import com.zebra.sdk.settings.Setting;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helpers for prefix filtering of keys and list entries, Setting to ParameterInfo
 * conversion, and byte pattern search.
 */
public class Utilities {
	
	/**
	 * Filters a map based on the supplied prefix and return a filtered copy of the map.
	 * The filtered values are removed from the original map.
	 * 
	 * @param valueToFilterBy The prefix used to filter the input map.
	 * @param map The map to filter.
	 * @return A filtered copy of the input map.
	 */
	public static Map<String, String> filterMap(String valueToFilterBy, Map<String, String> map) {
		Map<String, String> filteredMap = new LinkedHashMap<String, String>();
		// Iterating over a copy lets matching keys be removed from map without a
		// ConcurrentModificationException. The result keeps the input's iteration order, and an
		// empty prefix moves every entry.
		Map<String, String> mapCopy = new LinkedHashMap<String, String>(map);
		
		for (String key : mapCopy.keySet()) {
			if (key.startsWith(valueToFilterBy)) {
				filteredMap.put(key, mapCopy.get(key));
				map.remove(key);
			}
		}
		
		return filteredMap;
	}
	
	/**
	 * Removes from the list all values starting with the supplied prefix.
	 * 
	 * @param valueToFilterBy The prefix used to filter the collection.
	 * @param list The collection to filter.
	 */
	public static void removeFromList(String valueToFilterBy, List<String> list) {
		// After each removal the scan restarts from index 0 through recursion, so the element
		// shifted into slot i is still checked. Recursion depth grows with the number of matches.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).startsWith(valueToFilterBy)) {
				list.remove(i);
				removeFromList(valueToFilterBy, list);
			}
		}
	}	
	
	/**
	 * Removes from the map all entries whose key starts with the supplied prefix.
	 * 
	 * @param valueToFilterBy The prefix used to filter the input map.
	 * @param map The map to filter.
	 * @return The input map with the matching entries removed.
	 */
	public static Map<String, Setting> removeFromSettingsMap(String valueToFilterBy, Map<String, Setting> map) {
		// Iterates over a copy so removal is safe; the same map instance is returned after being
		// changed in place.
		Map<String, Setting> setMapCopy = new LinkedHashMap<String, Setting>(map);
		
		for (String key : setMapCopy.keySet()) {
			if (key.startsWith(valueToFilterBy)) {
				map.remove(key);
			}
		}
		
		return map;
	}
	
	/**
	 * Converts a single <code>Setting</code> object to a <code>ParameterInfo</code> object
	 * @param p_info - the <code>ParameterInfo</code> to fill in, or null to create a new one.
	 * @param setting - the <code>Setting</code> object parsed from a settings file.
	 * @return A <code>ParameterInfo</code> representation of the <code>Setting</code> object.
	 */
	public static ParameterInfo settingToParameterInfo(ParameterInfo p_info, Setting setting) throws NumberFormatException { 
		// The range is "min-max". The search for '-' starts at index 1, so a negative minimum
		// keeps its sign: "-10-20" gives -10 and 20, and "-10--5" gives -10 and -5. Malformed text
		// throws NumberFormatException.
		String range = setting.getRange();
        String type = setting.getType().toString();
    
        // A null p_info gets a new object; otherwise the caller's object is filled in place.
        if (p_info == null) {
        	 p_info = new ParameterInfo();
        }
        
        if ("double".equals(type)) {
            p_info.value = Double.parseDouble(setting.getValue());

            p_info.minimumValue = Double.parseDouble(range.substring(0, range.indexOf("-", 1)));
            p_info.maximumValue = Double.parseDouble(range.substring(range.indexOf("-", 1) + 1, range.length()));
        }
        else if ("integer".equals(type)) {
            p_info.value = Integer.parseInt(setting.getValue());

            p_info.minimumValue = Integer.parseInt(range.substring(0, range.indexOf("-", 1)));
            p_info.maximumValue = Integer.parseInt(range.substring(range.indexOf("-", 1) + 1, range.length()));
        }
		else {
			// For a type other than double or integer the result is null, even when an object was
			// passed in; that object is left unchanged.
			p_info = null; 
		}
		return p_info;			
	}
	
	/**
	 * Converts a single <code>Setting</code> object to a <code>ParameterInfo</code> object
	 * @param setting - the <code>Setting</code> object parsed from a settings file.
	 * @return A <code>ParameterInfo</code> representation of the <code>Setting</code> object.
	 */
	public static ParameterInfo settingToParameterInfo(Setting setting) { 
		String range = setting.getRange();
        String type = setting.getType().toString();
        
		ParameterInfo p_info = new ParameterInfo();
        
        if ("double".equals(type)) {
            p_info.value = Double.parseDouble(setting.getValue());

            p_info.minimumValue = Double.parseDouble(range.substring(0, range.indexOf("-", 1)));
            p_info.maximumValue = Double.parseDouble(range.substring(range.indexOf("-", 1) + 1, range.length()));
        }
        else if ("integer".equals(type)) {
            p_info.value = Integer.parseInt(setting.getValue());

            p_info.minimumValue = Integer.parseInt(range.substring(0, range.indexOf("-", 1)));
            p_info.maximumValue = Integer.parseInt(range.substring(range.indexOf("-", 1) + 1, range.length()));
        }
		else {
			// Types other than double and integer yield null.
			p_info = null;			
		}
		return p_info;			
	}

	
	/**
	 * Searches for a byte pattern in an array of bytes.
	 * Uses the KMP algorithm to search for a pattern in a byte array.
	 * 
	 * @param src The array of bytes to search in.
	 * @param pattern The byte pattern to find in the src array of bytes.
	 * @return -1 if pattern is not found in src, otherwise the index of pattern within the src starting at 0.
	 */
	public static int indexOfByteArrayPattern(byte[] src, byte[] pattern) {
		int[] f = computeFailure(pattern);
		
		// An empty src gives -1 for any pattern.
		if (src.length == 0) {
			return -1;
		}
		
		int patternLength = pattern.length;
		int i = 0;
		
		for (int k = 0; k < src.length; k++) {
			// On a mismatch, i falls back to the longest border of the bytes matched so far, so
			// src is never rescanned.
			while ((i > 0) && (pattern[i] != src[k])) {
				i = f[i - 1];
			}
			
			if (pattern[i] == src[k]) {
				i = i + 1;
			}
			if (i == patternLength) {
				// k is the index of the last matched byte. For a 3-byte pattern ending at k = 5,
				// the match starts at 3.
				return k-patternLength + 1;
			}
		}
		
		return -1;
	}	
	
	/**
	 * Searches for a byte pattern in an array of bytes.
	 * Uses the KMP algorithm to search for a pattern in a byte array.
	 * 
	 * @param src The array of bytes to search in.
	 * @param pattern The byte pattern to find in the src array of bytes.
	 * @param offsetIndex Index of where to start searching byte array from.
	 * @return -1 if pattern is not found in src, otherwise the index of pattern within the src starting at 0.
	 */
	public static int indexOfByteArrayPattern(byte[] src, int offsetIndex, byte[] pattern) {
		int[] f = computeFailure(pattern);
		
		if (src.length == 0) {
			return -1;
		}
		
		int patternLength = pattern.length;
		int i = 0;
		
		// Bytes before offsetIndex are never examined, and the result is still an index into the
		// whole src, not relative to the offset.
		for (int k = offsetIndex; k < src.length; k++) {
			while ((i > 0) && (pattern[i] != src[k])) {
				i = f[i - 1];
			}
			
			if (pattern[i] == src[k]) {
				i = i + 1;
			}
			if (i == patternLength) {
				return k-patternLength + 1;
			}
		}
		
		return -1;
	}	
	
	/**
	 * Helper function that computes the failure function used in the KMP algorithm.
	 * 
	 * @param pattern The pattern to compute the failure function for
	 * @return An array of integers containing the failure function result.
	 * @see indexOfByteArrayPattern
	 */
	private static int[] computeFailure(byte[] pattern) {
		// failure[i] is the length of the longest proper prefix of pattern[0..i] that is also its
		// suffix. For example, {1,2,1,2,3} gives {0,0,1,2,0}; failure[0] is always 0.
		int failure[] = new int[pattern.length];
		int j = 0;
		
		for (int i = 1; i < pattern.length; i++) {
			while ((j > 0) && (pattern[j] != pattern[i])) {
				j = failure[j - 1];
			}
			if (pattern[j] == pattern[i]) {
				j = j + 1;
			}
			failure[i] = j;
		}
		
		return failure;
	}
}
