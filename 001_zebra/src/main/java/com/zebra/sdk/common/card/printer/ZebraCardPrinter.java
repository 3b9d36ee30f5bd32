package com.zebra.sdk.common.card.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.common.card.device.DeviceUtil;
import com.zebra.sdk.common.card.job.JobControlProvider;
import com.zebra.sdk.common.card.job.JobUtil;
import com.zebra.sdk.common.card.settings.internal.SettingsUtil;

/**
 * This class defines the methods and fields required by ZebraCardPrinter
 */
public interface ZebraCardPrinter extends DeviceUtil, SettingsUtil, JobUtil,	JobControlProvider {
	// @formatter:off
	/**
	 * Sets the connection to be used to send and receive data to and from the card printer
	 * @param connection The connection to the card printer
	 */
	void 		  setConnection(Connection connection) throws ConnectionException;
	/**
	 * Counterpart of setConnection; implementers return the connection used to send and receive
	 * data with the card printer.
	 */
	Connection 	  getConnection();
	// @formatter:on
}
