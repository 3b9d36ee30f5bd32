package com.zebra.sdk.common.card.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.common.card.job.JobUtil;

/**
 * Base for job helpers; keeps the connection given at construction.
 */
public abstract class JobUtilA implements JobUtil {

    protected Connection connection;

    public JobUtilA(Connection connection) {
        this.connection = connection;
    }
}
