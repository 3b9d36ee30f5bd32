/*
 * Base for laminator helpers: it keeps the given connection for subclasses and leaves every
 * LaminatorUtil method to them.
 */
package com.zebra.sdk.common.card.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.common.card.laminator.LaminatorUtil;

public abstract class LaminatorUtilA implements LaminatorUtil {
    protected Connection connection;

    public LaminatorUtilA(Connection connection) {
        this.connection = connection;
    }

}
