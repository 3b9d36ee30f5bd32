package com.zebra.sdk.settings.internal;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zebra.sdk.device.ZebraIllegalArgumentException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Methods to help build get and set JSON commands to a printer.
 *
 */
public class JsonHelper {
	
	/**
	 * Builds a JSON query from a list of queried SGD control names
	 * 
	 * @param setting the settings to include in the query
	 * @return a byte array representing the JSON get command to send to a printer to receive the desired values.
	 */
	static public byte[] buildQuery(List<String> setting) {
		// Example: ["a","b"] gives {}{"a":null,"b":null}. Names are inserted as-is, so they must
		// not contain quotes or backslashes. Expects at least one name.
		StringBuilder get = new StringBuilder();
		
		//Builds a get command prefixed with an empty JSON object;
		//a null value in the name pair asks the printer
		//  to return the current value as JSON pair
		get.append("{}{");
		for (String s : setting) {
			get.append("\"");
			get.append(s);
			get.append("\":null,");
		}
		//remove the last comma
		get.deleteCharAt(get.length() - 1);
		get.append("}");
		// Encoded with the platform default charset.
		return get.toString().getBytes();
	}
	
	/**
	 * Parses a JSON response from a get command and returns a Map containing the SGD names 
	 * mapped to their current values.
	 * 
	 * @param response the JSON response from the get command sent to the printer.
	 * @return a Map of SGD names to their current values based on the response from a printer.
	 * @throws ZebraIllegalArgumentException if there is an error processing the response from the printer.
	 */
	static public Map<String, String> parseGetResponse(byte[] response) throws ZebraIllegalArgumentException {
		// Every value is read with getAsString. A nested object, array or JSON null makes the
		// whole parse fail, and the raw response is reported in the exception.
		Map<String,String> parsedResponse = new HashMap<>();
		
		try {
			JsonParser jsonParser = new JsonParser();
	        JsonObject obj = jsonParser.parse(new String(response)).getAsJsonObject();
	        
	        for ( Map.Entry<String,JsonElement> entry : obj.entrySet() ) {				        	        	
	        	parsedResponse.put(entry.getKey(),entry.getValue().getAsString());
	        }
	        
		} catch (Exception e) {
			throw new ZebraIllegalArgumentException("Error processing response from device: [" + new String(response) + "]");
		}
		
		return parsedResponse;		
	}
	
	/**
	 * Determines if a JSON response from a printer was valid JSON
	 * 
	 * @param response a JSON response from a printer
	 * @return a boolean indicating if this is a valid JSON document or not.
	 */
	static public boolean isValidJson(byte[] response) {
		// Any parse failure counts as invalid, including a top-level array or a bare value.
		try {			
			JsonParser jsonPraser = new JsonParser();
			//This will fail for the error responses
			jsonPraser.parse(new String(response)).getAsJsonObject();
		} catch (Exception e) {
			return false;
		}
		
		return true;
	}

	/**
	 * Example: {"alerts.add":"X"} gives {}{"alerts.add":"X"}. Keys and values go in unescaped.
	 * Entries follow the map's iteration order, which is why callers pass a LinkedHashMap.
	 */
	static public byte[] buildSetCommand(Map<String, String> setting) {
		StringBuilder get = new StringBuilder();
		
		get.append("{}{");
		for (String command: setting.keySet()) {
			get.append("\"");
			get.append(command);
			get.append("\":\"");
			get.append(setting.get(command));
			get.append("\",");
		}
		//remove the last comma
		get.deleteCharAt(get.length() - 1);
		get.append("}");
		return get.toString().getBytes();
	}
}
