package com.zebra.sdk.zxp.enumeration.internal;

/**
 * Internal use only.
 * <p>
 * Limits of the ZXP job handling done by the SDK.
 */
public enum ZXPLimits {
    /**
     * Most jobs that may be active or waiting at once. The SDK queues ZXP jobs itself and runs one
     * at a time, so this bounds the queue: a new job is refused with error 13008 (job buffer full)
     * once active plus pending jobs reach it.
     */
    MaxJobCount (10),
    ;

    private int value;

    ZXPLimits(int value) {
        this.value = value;
    }

    /**
     * Gets the limit.
     * @return The limit value.
     */
    public int getValue() {
        return value;
    }
}
