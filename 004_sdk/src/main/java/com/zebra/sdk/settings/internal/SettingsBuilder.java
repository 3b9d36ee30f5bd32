package com.zebra.sdk.settings.internal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zebra.sdk.device.ZebraIllegalArgumentException;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The SettingsBuilder class parses setting data from getInfo into a settings map
 * and writes that map back out as allconfig JSON.
 *
 */
public class SettingsBuilder {
	
  /** mySettingsMap contains the setting data keyed by setting name **/
  private Map<String, Setting> mySettingsMap;
  
 
    
    /**
     * Initializes the settings map with the passed Map of settings data.
     * @param settingMap list of setting objects to populate the settings list with.
     */
  public SettingsBuilder(Map<String, Setting> settingMap) {
        // The map is kept, not copied. parse adds entries into the caller's map, and
        // toAllconfigJson reads from it.
        mySettingsMap = settingMap;
    }
    
    /**
     * Generates and adds Setting objects to settings list using the getInfo data.
     * 
     * @param getInfoData the response from a get info command.
     * @throws ZebraIllegalArgumentException if there is an error processing the response from the printer.
     */
    public void parse(String getInfoData) throws ZebraIllegalArgumentException {        
        // Each entry under the first top-level key must itself be a JSON object. A repeated
        // setting name replaces the earlier entry.
        JsonParser jsonParser = new JsonParser();
        // Must run before parsing. For example, the two characters backslash and n become \\n, so
        // the parsed value keeps them literally instead of turning them into a newline.
        getInfoData = escapeControlCharacters(getInfoData);
        JsonObject outer = jsonParser.parse(getInfoData).getAsJsonObject();
        Iterator<Map.Entry<String,JsonElement>> outerEntries = outer.entrySet().iterator();
        //Only the first top-level entry holds the settings
        if (outerEntries.hasNext()) {
            //Gets the JsonObject for all the settings entries
            Set<Map.Entry<String,JsonElement>> data = outerEntries.next().getValue().getAsJsonObject().entrySet();
            
            for (Map.Entry<String, JsonElement> entry: data) {
                //Gets the json setting data, creates a new Setting object 
            	//and adds it to the list
                mySettingsMap.put(entry.getKey(), createNewSetting(entry.getValue().getAsJsonObject()));
            }
        }
    }
    
    private String escapeControlCharacters(String jsonString) {
 	   //In order to deal with "extra escaping" in the settings.json we need to double escape
 	   //the special characters in order to ensure the JSON remains valid
 	   //In the JSON, we get data back that has escaped characters.
 	   //\n looks like \\n.  We need to put more escapes in there so GSON won't complain
 	   //that it's not valid JSON
 	   if(jsonString != null) {
 		jsonString = jsonString.replace("\\b", "\\\\b");
 		jsonString = jsonString.replace("\\f", "\\\\f");
 		jsonString = jsonString.replace("\\n", "\\\\n");
 		jsonString = jsonString.replace("\\r", "\\\\r");
 		jsonString = jsonString.replace("\\t", "\\\\t");
 	   }
 	   
 	   return jsonString;
    }
    
    /**
     * Inverse of escapeControlCharacters for Gson output. A stored backslash-n is written by Gson
     * as \\n and is turned back into \n here, matching the input text.
     */
    private String removeExtraEscaping(String jsonString) {
 	   if(jsonString != null) {
 		jsonString = jsonString.replace("\\\\b", "\\b");
 		jsonString = jsonString.replace("\\\\f", "\\f");
 		jsonString = jsonString.replace("\\\\n", "\\n");
 		jsonString = jsonString.replace("\\\\r", "\\r");
 		jsonString = jsonString.replace("\\\\t", "\\t");
 	   }
 	   
 	   return jsonString;
    }
    
    /*This is a helper method to create the new Setting object from the passed JsonObject
     */
    private Setting createNewSetting(JsonObject settingData) throws ZebraIllegalArgumentException {
    	
    	// Gson maps the fields onto LinkOsSettingData. JSON keys with no matching field are
    	// ignored.
    	Gson settingGson = new Gson();
    	Type type = new TypeToken<LinkOsSettingData>(){}.getType();
    	LinkOsSettingData data = (LinkOsSettingData)settingGson.fromJson(settingData, type);
   	
	return new Setting(data);
	
    }
    

    /**
     * Generate an allconfig JSON string from the settings map.
     * @return the settings data wrapped in an allconfig JSON object.
     */
    public String toAllconfigJson() {
        StringBuilder allconfigBuilder = new StringBuilder();
        
        /* Create a new map so the blob gets written the same each time
        * and when the list of settings is printed for debug,
        * it will have the same order each time.
        */
        
        Map<String, LinkOsSettingData> newLinkedMap = new LinkedHashMap<>();
        // The copy keeps the iteration order of mySettingsMap. The output is only stable when that
        // map is itself ordered.
        for(String key: mySettingsMap.keySet()) {
        	newLinkedMap.put(key, mySettingsMap.get(key).getData());
        }
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        String mapToJson = gson.toJson(newLinkedMap);
        
        mapToJson = removeExtraEscaping(mapToJson);
                       
       // Wraps the map in the same {"allconfig": {...}} shape that parse reads. Feeding this
       // output back to parse gives the same setting names.
       allconfigBuilder.append("{ \"allconfig\":\n");       
       allconfigBuilder.append(mapToJson);
       allconfigBuilder.append("}");
		
        return allconfigBuilder.toString();
    }
    
}
