package com.zebra.sdk.common.card.containers;

/**
 * Callback for printer alarms. The zmotif and zxp protocol layers call it whenever a response
 * carries an alarm.
 */
public interface AlarmHandler {

	/**
	 * Called when the printer reports an alarm.
	 * @param alarmInfo The alarm code and its description.
	 */
	void AlarmEvent(AlarmInfo alarmInfo);
}
