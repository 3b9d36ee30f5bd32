package com.zebra.sdk.portal.websocket.alert;

import com.zebra.sdk.printer.PrinterAlert;
import com.zebra.sdk.remote.comm.AlertMonitorI;
import com.zebra.sdk.settings.AlertCondition;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is a table used to associate {@link AlertMonitorI} subscribers
 * with {@link PrinterAlert}s. each {@link AlertMonitorI} will be notified upon receipt
 * of the type of {@link PrinterAlert} they are subscribed to
 *
 */
public class AlertCallbackTable {
    protected final Log logger = LogFactory.getLog(getClass());

    /**
     * Every AlertCondition value gets its own list at construction. get(condition) therefore
     * returns a list for any enum value, and the notify methods rely on that without null checks.
     */
    private Map<AlertCondition, List<AlertMonitorI>> alertCallbackMap;

    public AlertCallbackTable() {
        alertCallbackMap = new HashMap<AlertCondition, List<AlertMonitorI>>();

        for (AlertCondition alertCondition : AlertCondition.values()) {
            alertCallbackMap.put(alertCondition, new ArrayList<AlertMonitorI>());
        }
    }

    /**
     * Adds the {@link AlertMonitorI} to the table under each of the given {@link AlertCondition}s
     *
     * @param monitor
     *            the {@link AlertMonitorI} to add to the table
     * @param alertConditions
     *            the {@link Set} of {@link AlertCondition}s that correspond to the callback
     */
    public synchronized void addAlertCallback(AlertMonitorI monitor, Set<AlertCondition> alertConditions) {
        // A monitor is appended once per condition. Adding the same monitor twice under a
        // condition leaves two entries, and it is then notified twice.
        for (AlertCondition condition : alertConditions) {
            if (alertCallbackMap.containsKey(condition)) {
                alertCallbackMap.get(condition).add(monitor);
            }
        }
    }

    public synchronized void removeAlertCallback(AlertMonitorI monitor, Set<AlertCondition> alertConditions) {
        for (AlertCondition condition : alertConditions) {
            if (alertCallbackMap.containsKey(condition)) {
                List<AlertMonitorI> alertList = alertCallbackMap.get(condition);
                // Only one entry per condition is removed: the most recently added match, scanning
                // from the end. A monitor added twice must be removed twice. Matching uses equals,
                // not identity.
                for (int i = alertList.size() - 1; i >= 0; i--) {
                    if (alertList.get(i).equals(monitor)) {
                        alertList.remove(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * True only when every condition's list is empty. The map itself always holds every condition.
     */
    public synchronized boolean isEmpty() {
        for (AlertCondition alertCondition : alertCallbackMap.keySet()) {
            if (alertCallbackMap.get(alertCondition).size() != 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * This is called whenever a Server forwards a {@link PrinterAlert}. This will notify all subscribed listeners
     *
     * @param alert the notification to pass to subscribers
     */
    public synchronized void gotAlertViaWebSocket(PrinterAlert alert) {
        // Subscribers of the alert's own condition are notified first. ALL_MESSAGES subscribers
        // then receive every alert regardless of condition.
        sendAlertToListeners(alertCallbackMap.get(alert.getCondition()), alert);
        sendAlertToListeners(alertCallbackMap.get(AlertCondition.ALL_MESSAGES), alert);
    }

    /**
     * Call this to have an alert notification be sent to a given set of listeners
     *
     * @param listeners the subscribers to notify
     * @param alert     the notification
     */
    private void sendAlertToListeners(List<AlertMonitorI> listeners, PrinterAlert alert) {
        for (AlertMonitorI listener : listeners) {
            // A RemoteException from one listener is logged and skipped, so the remaining
            // listeners still get the alert.
            try {
                listener.receivedAlert(alert);
            } catch (RemoteException e1) {
                logger.error("Failed to execute client side AlertMonitorI.receivedAlert", e1);
            }
        }
    }

    /**
     * Notifies the {@link com.zebra.sdk.remote.comm.AlertMonitorI}'s subscribed to the alert's condition,
     * passing along the serial number
     */
    public void gotAlertViaWebSocket(PrinterAlert alert, String serialNumber) {
        // Only subscribers of the alert's own condition receive this variant. ALL_MESSAGES
        // subscribers are not notified here.
        for (AlertMonitorI listener : alertCallbackMap.get(alert.getCondition())) {
            try {
                listener.receivedAlert(alert, serialNumber);
            } catch (RemoteException e) {
                logger.error("Failed to execute client side AlertMonitorI.receivedAlert", e);
            }
        }
    }

    public List<AlertMonitorI> getAlertMonitors() {
        // Returns a new list. A monitor subscribed under several conditions appears once per
        // condition.
        List<AlertMonitorI> monitors = new ArrayList<AlertMonitorI>();
        for (List<AlertMonitorI> monitorList : alertCallbackMap.values()) {
            monitors.addAll(monitorList);
        }

        return monitors;
    }
}
