package com.zebra.sdk.zmotif.enumerations.internal;

/**
 * <p>
 * Identifies the non-volatile memory backup action.
 */
public enum ZMCBackup {
    /**
     * get the backup
     */
    zZMCGetBackup (0),
    /**
     * save a new backup
     */
    zZMCSaveNewBackup (1);

    /** The value. */
    private int value;

    /** Constructor.
     *
     * @param value value.
     */
    ZMCBackup(int value) {
        this.value = value;
    }

    /** Get the value.
     *
     * @return value.
     */
    public int getValue() { return value; }
}
