/*
 * Serves settings from a live Link-OS printer: the definitions cache is filled from an "allconfig"
 * JSON query, reads are sent to the printer as JSON get commands, and writes are validated against
 * the cache and then sent as JSON set commands. The request-and-response round trips all go
 * through the printer's current connection.
 */
package com.zebra.sdk.settings.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.ZebraPrinterLinkOs;
import com.zebra.sdk.settings.SettingsException;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ZebraSettingsListFromConnection extends ZebraSettingsList {

	private ZebraPrinterLinkOs linkOsPrinter;

	public ZebraSettingsListFromConnection(ZebraPrinterLinkOs linkOsPrinter) {
		this.linkOsPrinter = linkOsPrinter;
	}

	@Override
	protected byte[] getUpdatedJsonData() throws Exception {
		// The query waits on the connection with timeouts of 10000 and 2000 and "}}}" passed as
		// the response terminator.
		byte [] allconfig = linkOsPrinter.getConnection().sendAndWaitForResponse("{}{\"allconfig\":null}".getBytes(),
				10000, 2000, "}}}");

		return allconfig;
	}

	@Override
	public Map<String, String> getValues(List<String> controls)
			throws SettingsException, ConnectionException, ZebraIllegalArgumentException {
		// Unknown and write-only names are removed first, so the query never asks for them; values
		// come from the printer, not the cache.
		List<String> filteredControls = filterOutUnreadableSettings(controls);

		return doJsonQuery(filteredControls);
	}

	private Map<String, String> doJsonQuery(List<String> controls) throws ConnectionException, ZebraIllegalArgumentException {
		Map<String, String> rawData;

		byte[] get = JsonHelper.buildQuery(controls);

		Connection connection = linkOsPrinter.getConnection();

		rawData = JsonHelper.parseGetResponse(connection.sendAndWaitForValidResponse(get,  
				10000, 
				1000, 
				new JsonValidator()));                

		return rawData;
	}

	@Override
	public void setSetting(String setting, String value) throws SettingsException{
		// The cache is updated before the send, so if the send fails the cached value already
		// holds the new one.
		updateInternalState(setting, value);

		Map<String, String> settingValue = new LinkedHashMap<>();
		settingValue.put(setting, value);

		storeSettingValues(settingValue);
	}

	@Override
	public void setSettings(Map<String, String> mapOfSettingsValues) throws  SettingsException {
		// If a later setting fails its check, earlier cached values stay changed and nothing is
		// sent to the printer.
		for (String currentControl : mapOfSettingsValues.keySet()) {     
			updateInternalState(currentControl, mapOfSettingsValues.get(currentControl));   
		}

		storeSettingValues(mapOfSettingsValues);
	}

	private void storeSettingValues(Map<String, String> mapOfSettingsValues) throws SettingsException {
		byte [] settingsAsStringToByte = JsonHelper.buildSetCommand(mapOfSettingsValues);
		try {
			linkOsPrinter.getConnection().sendAndWaitForValidResponse(settingsAsStringToByte,
					10000, 
					1000, 
					new JsonValidator());
		} catch (ConnectionException ce) {
			throw new SettingsException(ce.getMessage());
		}
	}
}
