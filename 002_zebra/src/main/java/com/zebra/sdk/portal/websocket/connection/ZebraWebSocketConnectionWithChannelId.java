package com.zebra.sdk.portal.websocket.connection;

/**
 * This class is responsible for relating an active {@link ZebraWebSocketConnection}
 * to its associated channel ID
 */
public class ZebraWebSocketConnectionWithChannelId {
    private String channelId;
    private ZebraWebSocketConnection connection;

    /**
     * The channel ID is stored separately from connection.getChannelId(), so the two can differ if
     * the connection's ID is changed later.
     */
    public ZebraWebSocketConnectionWithChannelId(ZebraWebSocketConnection connection, String channelId) {
        this.connection = connection;
        this.channelId = channelId;
    }

    /**
     * @return the channel ID associated with connection
     */
    public String getChannelId() {
        return channelId;
    }

    /**
     * @return the active {@link ZebraWebSocketConnection}
     */
    public ZebraWebSocketConnection getConnection() {
        return connection;
    }
}
