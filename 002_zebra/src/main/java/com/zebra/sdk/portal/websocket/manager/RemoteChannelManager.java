package com.zebra.sdk.portal.websocket.manager;

import com.zebra.sdk.portal.websocket.connection.ZebraWebSocketConnection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class is responsible for managing the active channels on a server
 *
 */
public class RemoteChannelManager {
    /**
     * Maps a serial number to every channel connection open for that printer. Entries added
     * through putDevice may share a channel name but never a channel ID within one list.
     */
    private Map<String, List<ZebraWebSocketConnection>> channelMap;

    public RemoteChannelManager() {
        channelMap = new ConcurrentHashMap<String, List<ZebraWebSocketConnection>>();
    }

    /**
     * Adds Channel to RemoteChannelManager
     *
     * Adding channels will remove channels with identical Channel IDs and serial numbers but will not remove them
     * with a non matching channel ID, serial number combination.
     *
     * In effect you will end up with multiple channels of the same name for a single printer if the Channel ID changes
     * as is the case when the Client adds a second Channel of the samed name to a single printer.
     *
     * @param connection the connection to add, needs serial number, channel id and name values specifically
     * @return the replaced connection with the same channel ID, or null
     */
    public synchronized ZebraWebSocketConnection putDevice(ZebraWebSocketConnection connection) {
        // The serial becomes a ConcurrentHashMap key, so it must be non-null. Stored connections
        // need a non-null channel ID because equals is called on it.
        String key = connection.getSerialNumber();
        String channelId = connection.getChannelId();
        ZebraWebSocketConnection removed = null;

        // See if we need to remove the previous channel
        if (channelMap.containsKey(key)){
            // Does this printer dict have the channel name in a list
            for (Iterator<ZebraWebSocketConnection> it = channelMap.get(key).iterator(); it.hasNext();){
                ZebraWebSocketConnection connectionItem = it.next();
                // Only an entry with the same channel ID is replaced. A new channel ID is appended
                // alongside the existing entries even when the channel name matches.
                if (connectionItem.getChannelId().equals(channelId)) {
                    removed = connectionItem;
                    // This will remove the original from list prior to adding again
                    it.remove();
                    break;
                }
            }
        } else {
            // The first channel for a serial creates its list. synchronizedList guards single adds
            // and removes, while the compound steps here rely on this method's lock.
            channelMap.put(key, Collections.synchronizedList(new ArrayList<ZebraWebSocketConnection>()));
        }

        // The new connection always ends up last in the list.
        channelMap.get(key).add( connection ); // Add printer, client name, client channels

        return removed;
    }

    /**
     * Does not remove the channel
     *
     * @param serial
     * @param channelName
     * @return the channel with the given name, or null if none matches
     */
    public synchronized ZebraWebSocketConnection getChannel(String serial, String channelName){
        // When several channels share the name, the first one in insertion order is returned.
        List<ZebraWebSocketConnection> channels = channelMap.get(serial);
        if (channels == null) {
            return null;
        }
        for (ZebraWebSocketConnection data : channels) {
            if ( data.getChannelName().equals( channelName ) ) {
                return data;
            }
        }

        return null;
    }

    /**
     * Removes all listeners from device, does not remove the serial from the activeServer map
     * @param serial
     * @return the removed channels, or null if the serial is not found
     */
    public synchronized List<ZebraWebSocketConnection> removeDevice(String serial){
        // Returns the removed list itself, or null if the serial had none.
        return channelMap.remove( serial );
    }

    /**
     * Removes channel id from channel name list.
     *
     * As stated above, adding channels will remove channels with identical Channel IDs and serial numbers
     * but will not remove them with a non matching channel ID, serial number combination.
     *
     * In effect you will end up with multiple channels of the same name for a single printer if the Channel ID changes
     * as is the case when the Client adds a second Channel of the samed name to a single printer.
     *
     * @param serial
     * @param channelId
     * @return ZebraWebSocketConnection or null if key, channel is not found.
     */
    public synchronized ZebraWebSocketConnection removeChannel(String serial, String channelId){
        ZebraWebSocketConnection removed = null;

        // A serial whose list becomes empty stays in the map, so contains(serial) still returns
        // true afterwards.
        if (channelMap.containsKey(serial)){
            for (Iterator<ZebraWebSocketConnection> it = channelMap.get(serial).iterator(); it.hasNext();){
                ZebraWebSocketConnection connectionItem = it.next();

                // Matching is by channel ID, not name, so only that one channel is removed even
                // when others share its name.
                if (connectionItem.getChannelId().equals(channelId)) {
                    removed = connectionItem;
                    it.remove();
                    break;
                }
            }
        }

        return removed;
    }

    /**
     * clears all  listeners, this does not remove the activeServerMap
     */
    public synchronized void clear(){
        // Drops every serial's list at once.
        channelMap.clear();
    }

    public synchronized boolean contains( String serial ) {
        return channelMap.containsKey( serial );
    }

    /**
     * Checks if the channelName associated with this serial number exists
     * @param serial
     * @param channelName
     * @return true if the channel exists
     */
    public synchronized boolean containsChannel( String serial, String channelName ){
        if (channelMap.containsKey(serial)){
            for (ZebraWebSocketConnection c : channelMap.get(serial)){
                // Compared by channel name, so any one of several channels sharing the name counts
                // as a match.
                if (c.getChannelName().equals(channelName))
                    return true;
            }
        }

        return false;
    }

}
