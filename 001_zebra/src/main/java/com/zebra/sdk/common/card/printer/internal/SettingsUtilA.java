/*
 * Base for settings helpers: it stores the supplied connection for subclasses and leaves every
 * SettingsUtil method to them.
 */
package com.zebra.sdk.common.card.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.common.card.settings.internal.SettingsUtil;

public abstract class SettingsUtilA implements SettingsUtil {
    
    protected Connection connection;
    
    public SettingsUtilA(Connection connection) {
        this.connection = connection;
    }

}
