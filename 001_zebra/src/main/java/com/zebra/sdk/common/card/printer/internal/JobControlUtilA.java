/*
 * Base for job-control helpers: it stores the given connection for subclasses and leaves every
 * JobControlUtil method to them.
 */
package com.zebra.sdk.common.card.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.common.card.job.internal.JobControlUtil;

public abstract class JobControlUtilA implements JobControlUtil{

    protected Connection connection;

    public JobControlUtilA(Connection connection) {
        this.connection = connection;
    }

}
