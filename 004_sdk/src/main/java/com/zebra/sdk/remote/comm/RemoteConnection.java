package com.zebra.sdk.remote.comm;

import com.zebra.sdk.comm.ConnectionA;

/**
 * A connection to a printer reached through the web portal (the printer keeps a websocket to the
 * portal, and this SDK reaches the portal over RMI). The connection itself is not written yet:
 * the type is here so that it can be named, for example to keep it out of the connection builder,
 * which answers its connection strings with a ConnectionException until then.
 */
public abstract class RemoteConnection extends ConnectionA {
}
