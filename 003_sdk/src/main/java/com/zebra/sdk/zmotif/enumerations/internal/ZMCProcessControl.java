package com.zebra.sdk.zmotif.enumerations.internal;

/**
 * <p>
 * Identifies the job process control action, the sub-command of the job control command.
 */
public enum ZMCProcessControl {
    /**
     * resume
     */
    zZMCResume (0),
    /**
     * retry
     */
    zZMCRetry (1),
    /**
     * eject the card
     */
    zZMCEject (2),
    /**
     * reject the card from the home position
     */
    zZMCRejectFromHome (3),
    /**
     * resume from standby
     */
    zZMCResumeFromStandby (4),
    /**
     * abort and reject the card
     */
    zZMCAbortReject (5),
    /**
     * abort without rejecting the card
     */
    zZMCAbortNoReject (6),
    /**
     * reposition the card at the contact station
     */
    zZMCReposContactCard (7),
    /**
     * turn RF on without moving the card
     */
    zZMCRFOnNoMove (8);

    /** The value. */
    private int value;

    /** Constructor.
     *
     * @param value value.
     */
    ZMCProcessControl(int value) {
        this.value = value;
    }

    /** Get the value.
     *
     * @return value.
     */
    public int getValue() { return value; }
}
