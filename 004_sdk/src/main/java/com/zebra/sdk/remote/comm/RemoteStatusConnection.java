package com.zebra.sdk.remote.comm;

import com.zebra.sdk.comm.ConnectionA;

/**
 * A connection to the status channel of a printer reached through the web portal. The connection
 * itself is not written yet: the type is here so that it can be named, for example to keep it out
 * of the connection builder, which answers its connection strings with a ConnectionException
 * until then.
 */
public abstract class RemoteStatusConnection extends ConnectionA {
}
