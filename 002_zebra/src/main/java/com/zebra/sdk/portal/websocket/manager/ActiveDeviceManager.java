package com.zebra.sdk.portal.websocket.manager;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.portal.websocket.connection.ZebraWebSocketConnection;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is responsible for managing the active devices on a server
 *
 */
public class ActiveDeviceManager {
    protected final static Log logger = LogFactory.getLog(ActiveDeviceManager.class);

    /**
     * Keyed by serial number, so there is one connection per printer and a newer connection
     * replaces the older one.
     */
    private Map<String, ZebraWebSocketConnection> activeZebraDevices;

    public ActiveDeviceManager() {
        activeZebraDevices = new ConcurrentHashMap<String, ZebraWebSocketConnection>();
    }

    /**
     * @param connection
     * @return the previous connection that uses {@code connection}'s serial number
     */
    public synchronized ZebraWebSocketConnection putDevice(ZebraWebSocketConnection connection) {
        logger.info("Adding device [" + connection.getSerialNumber() + "] to ActiveDeviceManager");
        // The serial is read at insertion time. Changing it on the connection afterwards leaves
        // the entry under the old key. A null serial makes ConcurrentHashMap throw
        // NullPointerException.
        return activeZebraDevices.put(connection.getSerialNumber(), connection);
    }

    /**
     * Obtains the connection of an active device
     *
     * @param key the serial number of the printer
     * @return the connection for the serial number
     * @throws ConnectionException if the device is not active
     */
    public ZebraWebSocketConnection getDevice(String key) throws ConnectionException {

        // Absence is reported with ConnectionException rather than null, so callers need no null
        // check.
        ZebraWebSocketConnection connection = activeZebraDevices.get(key);

        if (connection == null) {
            throw new ConnectionException(key + " is not an active device");
        }

        return connection;
    }

    /**
     * @return a copy of the connections of all active devices
     */
    public Set<ZebraWebSocketConnection> getDeviceConnections() {
        Set<ZebraWebSocketConnection> devices = new HashSet<ZebraWebSocketConnection>();

        Collection<ZebraWebSocketConnection> values = activeZebraDevices.values();
        // Iteration over ConcurrentHashMap values is weakly consistent. The copy may miss or
        // include devices added or removed during the loop.
        synchronized (activeZebraDevices) {
            for (ZebraWebSocketConnection connection : values) {
                devices.add(connection);
            }
        }

        return devices;
    }

    /**
     * Removes active device from the ActiveDeviceManager
     *
     * @param key the serial number of the printer
     * @return the previous connection that used the serial number
     */
    public synchronized ZebraWebSocketConnection removeDevice(String key) {
        return activeZebraDevices.remove(key);
    }

    /**
     * Checks if a given serial number is stored in the ActiveDeviceManager
     *
     * @param key the serial number of the printer
     * @return true if the device is active
     */
    public boolean containsDevice(String key) {
        return activeZebraDevices.containsKey(key);
    }

    /**
     * clear all the active devices in the ActiveDeviceManager
     */
    public void clear() {
        activeZebraDevices.clear();
    }

    /**
     * @return the size of the activeDevices in the ActiveDeviceManger
     */
    public int size() {
        return activeZebraDevices.size();
    }

    /**
     * Removes the active device using the connection's serial number
     *
     * @param connection
     * @return the previous connection that used the serial number
     */
    public synchronized ZebraWebSocketConnection removeDevice(ZebraWebSocketConnection connection) {
        // Removes whatever is stored under this connection's serial, even if that is a different,
        // newer connection.
        return removeDevice(connection.getSerialNumber());
    }
}
